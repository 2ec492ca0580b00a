/*
 * Composite handler that offers a URL to registered plugin handlers in insertion order, stopping
 * at the first one that reports it handled the URL. All handlers write into the same output list,
 * so a handler that returns false may still have added items. It also holds an optional status
 * listener with two callbacks, which this class never invokes.
 */
package cn.mellaro.liu.robot;

import android.liu.bean.MellaRo;

import java.util.ArrayList;
import java.util.List;

import dorvenix.plugins.handler.iSpiderHandler;

public class SpiderHandlerManager implements iSpiderHandler {

    List<iSpiderHandler> handlerList=null;
    public void     addMellaRoHandler(iSpiderHandler baseMellaroHandler){
        if(handlerList==null){
            handlerList=new ArrayList<>();
        }
        handlerList.add(baseMellaroHandler);
    }
    public void clear(){
        if(handlerList==null){
            handlerList=new ArrayList<>();
        }
        handlerList.clear();
    }

    @Override
    public boolean handleMellaro( String inUrl, List<MellaRo> outDataList) {
        // A replacement list is local only, so items added to it never reach the caller.
        if(outDataList==null){
            outDataList=new ArrayList<MellaRo>();
        }

        boolean handled=false;
        // handlerList stays null until addMellaRoHandler or clear runs. SpiderLoader.loadPlugins
        // calls clear first.
        for(iSpiderHandler val:handlerList){
            // Registration order sets priority, because the loop ends at the first handler that
            // returns true.
            if( val.handleMellaro(inUrl,outDataList)){
                handled=true;
                break;
            }
        }
        return handled;
    }

    @Override
    public String getType() {
        return "manager";
    }


    public  OnStatusListener mOnStatusListener=null;

    public OnStatusListener getOnStatusListener() {
        return mOnStatusListener;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        this.mOnStatusListener = onStatusListener;
    }

    public  interface  OnStatusListener{
        public  void onDownloadFinish(String updateUrl);
        public  void onDownloadAllFinish();
    }


}
