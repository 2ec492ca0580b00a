/*
 * Describes a spider plugin by its name, version and writer.
 */
package dorvenix.plugins.handler;

public interface iSpiderConfig {


    public String getName();

    public String getVersion();

    public  String getWriter();


}
