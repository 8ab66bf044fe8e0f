package com.miratra.norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in NorteRexLauncher, which is read from here. Edit both
 * together.
 */
class UrlHandlerProperty extends @QPropDescB(key = "osx.registerUrlHandler", def = true, desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs.") PropDescBase {
}
