/*
 * Value holder of final fields: three ref names, three commit ids and two flags. equals and
 * hashCode cover all eight fields and compare the four nullable ones null-safely, so instances can
 * act as keys in hash-based collections.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefState {
  final RefName primary;
  final RefName secondary;
  final boolean local;
  final RefName tertiary;
  final CommitId key;
  final CommitId alternateKey;
  final CommitId extraKey;
  private final boolean isFinal;

  /**
   * primary and key must not be null, because equals and hashCode dereference them without a
   * check.
   */
  protected RefState( @NotNull RefName primary, @Nullable RefName secondary,
                      boolean local, @Nullable RefName tertiary,
                      boolean isFinal, @NotNull CommitId key,
                      @Nullable CommitId alternateKey, @Nullable CommitId extraKey )
  {
    this.primary = primary;
    this.secondary = secondary;
    this.local = local;
    this.tertiary = tertiary;
    this.isFinal = isFinal;
    this.key = key;
    this.alternateKey = alternateKey;
    this.extraKey = extraKey;
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    } else if( o != null && this.getClass() == o.getClass() ) {
      RefState refState = ( RefState )o;
      if( !this.primary.equals( refState.primary ) ) {
        return false;
      } else {
        // Null matches only null, and a non-null value is compared with equals; tertiary,
        // alternateKey and extraKey follow the same pattern.
        if( this.secondary != null ) {
          if( !this.secondary.equals( refState.secondary ) ) {
            return false;
          }
        } else if( refState.secondary != null ) {
          return false;
        }

        if( this.local != refState.local ) {
          return false;
        } else {
          if( this.tertiary != null ) {
            if( !this.tertiary.equals( refState.tertiary ) ) {
              return false;
            }
          } else if( refState.tertiary != null ) {
            return false;
          }

          if( this.isFinal != refState.isFinal ) {
            return false;
          } else {
            if( !this.key.equals( refState.key ) ) {
              return false;
            } else {
              if( this.alternateKey != null ) {
                if( !this.alternateKey.equals( refState.alternateKey ) ) {
                  return false;
                }
              } else if( refState.alternateKey != null ) {
                return false;
              }

              if( this.extraKey != null ) {
                return this.extraKey.equals( refState.extraKey );
              } else {
                return refState.extraKey == null;
              }
            }
          }
        }
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Fields are combined with a multiplier of 31 in the same order as equals; null references add
    // 0, booleans add 1 or 0, and int overflow wraps.
    int result = this.primary.hashCode();
    result = 31 * result + ( this.secondary != null ? this.secondary.hashCode() : 0 );
    // Example: flipping only local changes the hash by 31^5 = 28,629,151 (modulo 2^32), because
    // five more multiplications by 31 follow this step.
    result = 31 * result + ( this.local ? 1 : 0 );
    result = 31 * result + ( this.tertiary != null ? this.tertiary.hashCode() : 0 );
    result = 31 * result + ( this.isFinal ? 1 : 0 );
    result = 31 * result + this.key.hashCode();
    result = 31 * result + ( this.alternateKey != null ? this.alternateKey.hashCode() : 0 );
    result = 31 * result + ( this.extraKey != null ? this.extraKey.hashCode() : 0 );
    return result;
  }

  /**
   * Returns the same value as the package-visible field, but also reaches subclasses in other
   * packages.
   */
  @Nullable
  protected RefName getSecondary() {
    return this.secondary;
  }

  @Nullable
  protected CommitId getAlternateKey() {
    return this.alternateKey;
  }
}
