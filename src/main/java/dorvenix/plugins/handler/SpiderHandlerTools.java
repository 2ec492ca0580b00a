/*
 * Static helpers used by spider handlers. getKey samples a fixed pattern of characters to make a
 * short key. addMellaro appends a MellaRo only when it is new and has either a non-empty _field or
 * trimmed _content longer than a limit. getContent fetches a URL body as UTF-8 text. The methods
 * share no state.
 */
package dorvenix.plugins.handler;

import android.liu.bean.MellaRo;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SpiderHandlerTools{

    /**
     * Strings of 15 chars or fewer come back whole. For a 20-char string with index 0, characters
     * 0, 3, 4, 6, 8, 9, 12, 14, 16 and 19 are taken. index only shifts the first two picks, so it must
     * stay below len - 3.
     */
    public static String getKey(String str ,int index)
    {
        StringBuilder sb=new StringBuilder();
        int len= str.length();
        int MAX=15;
        int middle=len/2;
        int last=len*2/3;
        if(len>MAX){

            sb.append(str.charAt(0+index)) .append(str.charAt(3+index));
            sb.append(str.charAt(middle-6)).append(str.charAt(middle-4)).append(str.charAt(middle-2)) .append(str.charAt(middle-1));
            sb.append(str.charAt(last-1))  .append(str.charAt(last+1)).append(str.charAt(last+3));
            sb.append(str.charAt(len-1));
        }else{
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Returns true only when the item is actually added; duplicates are judged by list.contains,
     * so by MellaRo's equals.
     */
    public static boolean addMellaro(List<MellaRo> list,MellaRo mMellaro,int maxlen ){
        boolean result=false;
        // A non-empty _field is enough, whatever the content length.
        if(mMellaro != null &&mMellaro._field != null &&!"".equals(mMellaro._field) ){
            if(!list.contains(mMellaro)){
                result=list.add(mMellaro);
            }
        }else{
            // With maxlen 20, trimmed content of 20 chars is rejected and 21 chars is accepted.
            if(mMellaro != null &&mMellaro._content != null && mMellaro._content.trim().length() > maxlen &&!list.contains(mMellaro)
                    ){
                result=list.add(mMellaro);
            }
        }

        return result;
    }
    public static boolean addMellaro(List<MellaRo> list,MellaRo mMellaro ){
        return addMellaro(list,mMellaro,20);
    }

    /**
     * Any response other than 200 yields an empty string; connect over 3 s or read over 5 s throws
     * to the caller.
     */
    public static String getContent(String url)throws Exception{
        URL Url=new URL(url);
        HttpURLConnection httpconn=(HttpURLConnection) Url.openConnection();
        httpconn.setConnectTimeout(3000);
        httpconn.setReadTimeout(5000);
        String content="";
        try {
            if(httpconn.getResponseCode()==HttpURLConnection.HTTP_OK){
                InputStreamReader isr=new InputStreamReader(httpconn.getInputStream(),"utf-8");
                int i;
                // Each read returns one decoded UTF-16 char, so multi-byte UTF-8 text is appended
                // correctly.
                while((i=isr.read())!=-1){
                    content+=(char)i;
                }
                isr.close();
            }
        } finally {
            // Runs even when getResponseCode or reading throws.
            httpconn.disconnect();
        }
        return content;
    }


}
