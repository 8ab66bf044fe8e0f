package norterex;

/**
 * The credential store of a repository state; view models and hosting actions get it handed on.
 */
public interface CredentialStore {
}
