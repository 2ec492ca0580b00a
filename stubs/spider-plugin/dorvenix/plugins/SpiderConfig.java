/*
 * Stand-in spider plug-in (the real plug-ins are outside code that can't be had): the config that
 * SpiderLoader loads from every jar of plugin/. Build it into plugin/ with the README's command.
 */
package dorvenix.plugins;

import dorvenix.plugins.handler.iSpiderConfig;

public class SpiderConfig implements iSpiderConfig {

    /** The handler classes of this jar, joined by '#'. */
    @Override
    public String getName() {
        return LineSpiderHandler.class.getName();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getWriter() {
        return "stand-in";
    }
}
