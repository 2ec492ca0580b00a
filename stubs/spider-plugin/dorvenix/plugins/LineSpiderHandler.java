/*
 * Stand-in spider plug-in handler: reads a source as plain text and makes one item of each
 * non-blank line.
 */
package dorvenix.plugins;

import android.liu.bean.MellaRo;
import dorvenix.plugins.handler.SpiderHandlerTools;
import dorvenix.plugins.handler.iSpiderHandler;

import java.util.List;

public class LineSpiderHandler implements iSpiderHandler {

    @Override
    public String getType() {
        return "line";
    }

    /** True when any line of the source at url was added to list. */
    @Override
    public boolean handleMellaro(String url, List<MellaRo> list) {
        boolean added = false;
        try {
            for (String line : SpiderHandlerTools.getContent(url).split("\r?\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                MellaRo mellaRo = new MellaRo();
                mellaRo._content = line.trim();
                mellaRo._Key = SpiderHandlerTools.getKey(mellaRo._content, 0);
                added |= SpiderHandlerTools.addMellaro(list, mellaRo);
            }
        } catch (Exception e) {
            System.out.println("line spider: " + url + ": " + e);
        }
        return added;
    }
}
