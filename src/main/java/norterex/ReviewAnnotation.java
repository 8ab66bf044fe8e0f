package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a commit as the head of a pull request of a hosting provider.
 */
public interface ReviewAnnotation extends Annotation {
    @NotNull
    AbstractHostingReviewProvider getProvider();

    @NotNull
    RefName getRefName();
}
