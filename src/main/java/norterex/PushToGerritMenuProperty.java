package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Carries the same annotation as the instance in MainMenuFactory, which is read from here. Edit both
 * together.
 */
class PushToGerritMenuProperty extends @QPropDescB(key = "ui.showPushToGerritInMenu", def = false,
	desc = "Specifies whether the 'Push to Gerrit' operation should be available from " +
	"the main menu.") PropDescBase {
}
