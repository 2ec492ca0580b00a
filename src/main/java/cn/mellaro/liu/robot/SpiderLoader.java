/*
 * Loads spider handler plugins from the plugin folder under the working directory into a
 * SpiderHandlerManager. loadPlugins clears the manager, closes the previous pass's class loaders
 * and then builds one URLClassLoader per file. From each file it instantiates a config class,
 * splits its name on '#' into handler class names and registers a no-argument instance of each.
 * Failures are printed for each file or class, so one bad plugin does not stop the rest.
 * getURLClassLoader offers a single loader over all files and shares its loader field with
 * loadPlugins.
 */
package cn.mellaro.liu.robot;

import cn.jpush.example.Debug;
import cn.jpush.example.LogTools;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import dorvenix.plugins.handler.iSpiderConfig;
import dorvenix.plugins.handler.iSpiderHandler;

public class SpiderLoader {


    SpiderHandlerManager mSpiderHandlerManager=null;
    public SpiderLoader(SpiderHandlerManager mSpiderHandlerManager){
        this.mSpiderHandlerManager=mSpiderHandlerManager;
    }
    public static void main(String[] args) {
        SpiderHandlerManager baseMellaroManager =new SpiderHandlerManager();
        (new SpiderLoader(baseMellaroManager)).loadPlugins();
    }
    /**
     * Also stores the folder's absolute path in pluginPath, which the URL building depends on. Returns
     * null when the folder does not exist.
     */
    private String[] listFileNames() {
        File directory = new File("plugin");
            // listFileNames must run before any URL is built, because the URLs use pluginPath.
            pluginPath=directory.getAbsolutePath();
            System.out.println(pluginPath);
        return directory.list();
    }

    String pluginPath="";
    void loadPlugins() {
        if(mSpiderHandlerManager==null){
            mSpiderHandlerManager=new SpiderHandlerManager();
        }
        mSpiderHandlerManager.clear();
        // The last pass's handlers are gone with the clear, so their jars are released.
        for (URLClassLoader old : loaders) {
            try {
                old.close();
            } catch (IOException e) {
                System.out.println(e);
            }
        }
        loaders.clear();
        // File.list gives no guaranteed order, so handler priority across files follows the file
        // system's order.
        String []fileNames = this.listFileNames();
        // A missing or empty folder leaves the manager with no handlers, so every URL goes
        // unhandled.
        if(fileNames!=null&&fileNames.length>0){
            URL[] urls = new URL[fileNames.length];
            URL tmpurl=null;
            for (int i = 0; i < fileNames.length; i++) {
                try {
                    this.pluginFileNames.add(fileNames[i]);
                    // The URL is "file:" plus the absolute folder plus the name, so /app/plugin
                    // and a.jar give file:/app/plugin/a.jar.
                    tmpurl=new URL("file:"+pluginPath+"/"+fileNames[i]);
                    urls[i] = tmpurl;
                    System.out.println(urls[i].toString());
                } catch (MalformedURLException e) {
                    System.out.println(e);
                }
                // Each file gets its own class loader, and each must provide the class
                // dorvenix.plugins.SpiderConfig.
                loader = new URLClassLoader(new URL[]{tmpurl});
                loaders.add(loader);
                Class<?> configcls;
                try {
                    // Loading delegates to the parent class loader first, so a copy of this class
                    // on the application classpath takes precedence over the plugin's copy.
                    configcls = loader.loadClass("dorvenix.plugins.SpiderConfig");
                    iSpiderConfig config=(iSpiderConfig)configcls.newInstance();
                    // A name such as "a.B#c.D#" yields a.B and c.D, and the empty trailing piece
                    // is skipped.
                    String[] clsList=config.getName().split("#");
                    for(String clspath:clsList){
                        if(clspath==null||"".equals(clspath.trim())){
                            continue;
                        }else{
                            try {
                                Class<?> handlerCls = loader.loadClass(clspath);
                                // Each handler class needs an accessible no-argument constructor.
                                iSpiderHandler action = (iSpiderHandler) handlerCls.newInstance(); // 通过无参构造实例化插件处理类
                                Debug.dLog("reflect:" + action.getType()+",v:"+config.getVersion()+",w:"+config.getWriter());
                                // Handlers are registered in the order the config lists them,
                                // which sets their priority in the manager.
                                mSpiderHandlerManager.addMellaRoHandler(action);

                                LogTools.logToFile(getClass().getSimpleName(), "load class:" + clspath+",v:"+config.getVersion()+",w:"+config.getWriter());
                            }catch (Exception e){
                                // A failing class is printed and skipped, and the config's
                                // remaining classes are still tried.
                                System.out.println(e);
                            }

                        }
                    }
                }catch (Exception e){
                    System.out.println(e);
                }
            }
        }

    }

    /**
     * The current pass's loaders are kept so that the next loadPlugins can close them.
     */
    ArrayList<String> pluginFileNames = new ArrayList<String>();
    ArrayList<URLClassLoader> loaders = new ArrayList<URLClassLoader>();

    /**
     * Builds one loader over all plugin files only if none exists yet. After loadPlugins it
     * returns the last per-file loader. Gives null when the folder is empty or missing.
     */
    public URLClassLoader getURLClassLoader()
    {
        if(loader==null){
            String []fileNames = this.listFileNames();
            if(fileNames!=null&&fileNames.length>0){
                URL[] urls = new URL[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    try {
                        this.pluginFileNames.add(fileNames[i]);
                        urls[i] = new URL("file:"+pluginPath+"/"+fileNames[i]);
                        System.out.println(urls[i].toString());
                    } catch (MalformedURLException e) {
                        System.out.println(e);
                        // Unlike loadPlugins, a malformed URL here aborts with a RuntimeException.
                        throw new RuntimeException("加载lib目录下jar文件出错！",
                                e);
                    }
                }
                loader = new URLClassLoader(urls);
            }


        }
        return loader;
    }

    private URL lib_url=ClassLoader.getSystemClassLoader().getResource("plugin");
    private URLClassLoader loader=null;

}
