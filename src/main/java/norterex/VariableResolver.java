/*
 * Supplies variable values when tool commands are resolved. The source's variables are read once,
 * at construction. A name missing from them but equal to a reserved tool key's name resolves to
 * itself, which keeps that placeholder unchanged. Any other name gives null.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VariableResolver implements ValueConverter {
    private final Map variables;
    private final Collection reserved;
    final ToolSource source;

    VariableResolver(ToolSource source) {
        this.source = source;
        variables = source.getVariables();
        reserved = Tool.reservedKeys();
    }

    @Nullable
    public String lookup(@NotNull String key) {
        String value = (String) variables.get(key);
        if (value != null)
            return value;

        for (ToolKey k : (Collection<ToolKey>) reserved) {
            if (k.getName().equals(key)) {
                return key;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public Object convert(@NotNull Object key) {
        return lookup((String) key);
    }
}
