/*
 * Descriptor for the string setting revert.commitMessageTemplate, which takes effect without
 * restart; RevertJob instantiates it as TEMPLATE_DESC and reads its value whenever a job is
 * constructed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

class RevertTemplateOption extends @QPropDescS(
  key = "revert.commitMessageTemplate",
  needsRestart = false,
  desc = "Use this option to customize the commit message used by the Revert command: " +
         "`${message}` will be substituted by the commit's message, " +
         "`${sha}` will be substituted by the commit's SHA and \\\\n will be substituted " +
         "by a newline character.\n\n" +
         "*Example*\n\n" +
         "`Revert ${sha}\\\\n\\\\n" +
         "${message}.`"
) PropDescBaseString
{}
