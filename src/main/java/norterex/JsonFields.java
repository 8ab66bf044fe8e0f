package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads typed fields of a json-simple object; a path like "owner/name" goes through nested objects.
 */
public final class JsonFields {
    private JsonFields() {
    }

    /** The field's value; IOException when it is missing or of another type. */
    @NotNull
    public static <T> T getRequired(@NotNull JSONObject object, @NotNull String path, @NotNull Class<T> type) throws IOException {
        final T value = getOptional(object, path, type);
        if (value == null) {
            throw new IOException("Missing JSON field '" + path + "'");
        }
        return value;
    }

    /** The field's value, or null when it or an object on the way is missing; IOException when it is of another type. */
    @Nullable
    public static <T> T getOptional(@NotNull JSONObject object, @NotNull String path, @NotNull Class<T> type) throws IOException {
        Object value = object;
        for (String name : path.split("/")) {
            if (value == null) {
                return null;
            }
            if (!(value instanceof JSONObject current)) {
                throw new IOException("JSON field '" + path + "': '" + name + "' is not inside an object");
            }
            value = current.get(name);
        }
        if (value != null && !type.isInstance(value)) {
            throw new IOException("JSON field '" + path + "' is a " + value.getClass().getSimpleName() + ", not a " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
