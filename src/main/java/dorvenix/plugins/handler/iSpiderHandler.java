package dorvenix.plugins.handler;

import android.liu.bean.MellaRo;

import java.util.List;

/**
 * A handler identified by getType that handles MellaRo lists under a config string.
 */
public interface iSpiderHandler{

    public String getType();

    public boolean handleMellaro(String config,List<MellaRo> list);
}
