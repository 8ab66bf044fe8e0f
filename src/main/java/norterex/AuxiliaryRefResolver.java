/*
 * Supplies an extra ref for a local ref and flow config, or null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface AuxiliaryRefResolver {
	@Nullable
	RefName getAuxiliaryRef(@Nullable RefName localRef, @Nullable GitFlowConfig flowConfig);
}
