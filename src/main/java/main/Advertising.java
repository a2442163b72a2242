/*
 * Loads a banner ad for the game on a background thread. The constructor starts the thread, and
 * run first tries an image ad through AdRequest. If that gives no click URL or no image, run falls
 * back to a second ad server parsed by adRequest. In both cases the result is copied into the
 * parent's adImage and adUrl fields, and the parent is asked to repaint. The fallback reply is
 * read as raw text, taking its first quoted value as the click URL and its second as the image
 * URL.
 */
package main;

import com.LorraTec.sdk.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.lcdui.Image;

public class Advertising implements Runnable {

    
    public Image adImage;
    private String imageURL;
    public String adUrl;
    private String appID;
    private String uuid;
    private Main parent;

    //MobGold
    String testmode="0";
    private String publisher_id_MobGold="YOUR_MOBGOLD_PUBLISHER_ID";

    AdRequest adReq;

    /**
     * All fields are assigned before the thread starts, so run sees them set.
     */
    public Advertising(String ID, String adId, Main parent) {
        uuid = adId;
        appID = ID;
        this.parent = parent;
        new Thread(this).start();
    }

    public void run() {
        //chamar primeiro o MobGold
        getMobGold();
        parent.adImage = adImage;
        parent.adUrl = adUrl;


        // uaReal=true selects the second server and the real platform string inside adRequest.
        if ((adUrl == null || adUrl.length() == 0) || (parent.adImage == null)) {
            // If MobGold don't have ad, try other
            adRequest(appID, uuid, true);
            parent.adImage = adImage;
            parent.adUrl = adUrl;
        }
        // Repaint happens once on every path, even when neither source returned an ad.
        parent.repaintGame();




    }

    //MobGold call Method
    private void getMobGold() {
        // The network request runs inside the AdRequest constructor, so this call blocks the
        // worker thread.
        adReq = new AdRequest(publisher_id_MobGold,testmode);


        int status = adReq.getStatus();
        // Only image ads (status 2) are used; a text ad leaves adUrl and adImage null, which
        // triggers the fallback in run.
        if (status == 2) {
            //an image ad
             adUrl = adReq.getUrl();
            System.out.println("url: "+adUrl);
            adImage = adReq.getImage();
            System.out.println("adImage: "+adImage);
        }
    }
    
    /**
     * Opens an HTTP connection, then opens a server socket on port 1234 only to read the device's
     * local address. Returns null if any caught exception occurs.
     */
    private String getIP(){
        /** Sockets **/

        String ip = null;
        HttpConnection hcon = null;
        InputStream in = null;

        try {
            hcon =(HttpConnection) Connector.open("http://www.google.com");
            in = hcon.openInputStream();
            ServerSocketConnection ssc = (ServerSocketConnection) Connector.open("socket://:" + 1234);

            ip = ssc.getLocalAddress();

            ssc.close();
            
        } catch (ConnectionNotFoundException cex) {
            cex.printStackTrace();
        } catch (SecurityException sex) {
            sex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            Main.closeConnection(in, hcon);
        }

        return ip;
    }

    /**
     * With uaReal false, a fixed string is returned. Otherwise the platform property is copied up
     * to the first '/', with spaces turned into '+'; for example, "Abc Phone/1.0" becomes
     * "Abc+Phone".
     */
    private String getUA(boolean uaReal){
    String uaResult="";
        if(!uaReal){
            uaResult="Nokia90-1";
             }else{
                  String ua=System.getProperty("microedition.platform");
                  for (int i = 0; i < ua.length(); i++) {
                      char c=ua.charAt(i);
                      String aux="";
                    if(c==' '){
                        aux = "+";
                    }else if(c=='/'){
                        break;
                    } else{
                            aux += c;
                    }
                     uaResult+=aux;
                 }
}
        return uaResult;
    }
    /**
     * Replaces every non-overlapping match from left to right; for example, replace("a&amp;b",
     * "&amp;", "&") gives "a&b".
     */
    public static String replace(String _text,String _searchStr,String _replacementStr)
    {
        // String buffer to store str
        StringBuffer sb = new StringBuffer();
        // Search for search
        int searchStringPos = _text.indexOf(_searchStr);
        int startPos = 0;
        int searchStringLength = _searchStr.length();
        // Iterate to add string
        while (searchStringPos != -1)
        {
            sb.append(_text.substring(startPos,searchStringPos)).append(_replacementStr);
            startPos = searchStringPos + searchStringLength;
            searchStringPos = _text.indexOf(_searchStr,startPos);
        }
        // Create string
        sb.append(_text.substring(startPos,_text.length()));

        return sb.toString();
    }
    
    /**
     * The three result fields are reset first, so any failure below leaves them null and run can
     * detect that no ad was found.
     */
    private void adRequest(String apid, String auid, boolean uaReal) {
        adImage=null;
        imageURL=null;
        adUrl=null;

        HttpConnection hcon = null;
        DataInputStream dis = null;

        StringBuffer urlImage = new StringBuffer("");
        StringBuffer urlClick = new StringBuffer("");
        String url = "";
        String msg = "";
        int ch = 0;
        char aspas = '"';
        boolean href= false;

        // The first branch POSTs a form body; the second sends its parameters in the URL query.
        if(!uaReal){
            url="http://r.admob.com/ad_source.php";
            msg="rt=0"+"&i=%22%22&s=YOUR_ADMOB_SITE_ID&t="+auid;
        }else{
            url = "http://ads.mp.mydas.mobi/getAd.php5?apid="+apid+"&auid="+auid+"&ua="+getUA(uaReal)+"&mode=live"+"&uip="+getIP();
        }



        try {
            hcon = (HttpConnection) Connector.open(url);
            if(!uaReal){
                hcon.setRequestMethod(HttpConnection.POST);
                hcon.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                // The header carries the byte length of the form body that is written next.
                hcon.setRequestProperty("Content-length", msg.getBytes().length + "");
                OutputStream out = hcon.openOutputStream();
                out.write(msg.getBytes());
                out.flush();
                out.close();

}

            dis = new DataInputStream(hcon.openInputStream());


            StringBuffer comMsg = new StringBuffer("");

            // Reads the reply one byte at a time. For a reply like <a href="C"><img src="I">, it
            // gives a click URL of C and an image URL of I, then stops.
            while ((ch = dis.read()) != -1) {
                comMsg.append((char) ch);

                if (((char) ch == aspas) && (href == false)) {

                    //first quoted value is the click url
                    while (((ch = dis.read()) != -1) && (ch != aspas)) {
                        urlClick.append((char) ch);

                  
                    }
                    href = true;
                 
                    // Continues scanning after the closing quote of the first value.
                    continue;

                } else if ((char) ch == aspas) {
                    //second quoted value is the image url
                    while (((ch = dis.read()) != -1) && (ch != aspas)) {
                       
                        urlImage.append((char) ch);
                     
                    }
                    break;
          
                }
            }

            // Both values are required, and &amp; entities are unescaped before use.
            if ((urlClick.length() != 0) && (urlImage.length() != 0)) {
               
                imageURL = replace(urlImage.toString(),"&amp;", "&");

                // If getImage throws an IOException, the catch below skips the next line, so adUrl
                // stays null as well.
                adImage = getImage(imageURL);

                adUrl = replace(urlClick.toString(),"&amp;", "&");

            }



        } catch (ConnectionNotFoundException cex) {
            cex.printStackTrace();
        } catch (SecurityException sex) {
            sex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            Main.closeConnection(dis, hcon);
        }

    }

    /**
     * Reads the whole response body. A known length is read exactly with readFully, and an unknown
     * length (-1) is read byte by byte into a buffer. IOExceptions reach the caller after the
     * finally block closes everything.
     */
    private Image getImage(String url) throws IOException {

        ContentConnection connection = (ContentConnection) Connector.open(url);
        DataInputStream iStrm = connection.openDataInputStream();
        ByteArrayOutputStream bStrm = null;
        Image im = null;
        try {
            int length = (int) connection.getLength();
            byte imageData[];
            int ch;
            if (length != -1) {
                imageData = new byte[length];
                iStrm.readFully(imageData);
            } else {
                bStrm = new ByteArrayOutputStream();

                while ((ch = iStrm.read()) != -1) {
                    bStrm.write(ch);
                }

                imageData = bStrm.toByteArray();
                bStrm.close();
            }

            im = Image.createImage(imageData, 0, imageData.length);

        } finally {
            if (iStrm != null) {
                iStrm.close();
            }
            if (connection != null) {
                connection.close();
            }
            if (bStrm != null) {
                bStrm.close();
            }

        }

        return im;
    }

}
