package norterex;

import com.miratra.q.core.prop.PropDescBaseString;
import com.miratra.q.core.prop.QPropDescS;

/**
 * Carries the same annotation as the instance in FileOps, which is read from here. Edit both
 * together.
 */
class LanguageProperty extends @QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`") PropDescBaseString {
}
