/*
 * Fetches one ad from a remote ad server and exposes it as a status code, a click URL, link text
 * or an image. The constructor runs getData, which appends the HTTP reply to responseData. It then
 * parses that reply once with MobGold. Each public getter builds a fresh MobGold over the same
 * responseData, so the getters only return an ad after the constructor's request has succeeded. If
 * the request fails, responseData stays empty and every getter reports no ad. getImage downloads
 * the image URL that the parser finds, over HTTP.
 */
package com.LorraTec.sdk;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class AdRequest {

    private final String publisherId;
    private final String testMode;

    private String imageUrl = "";
    private String responseData;
    private String text;
    private String cachedText;
    private String cachedUrl;
    private MobGold mobGold;
    private int status;


    /**
     * Any exception thrown by getData is swallowed here, so a failed or non-200 request leaves
     * responseData empty and the parse below yields status 0.
     */
    public AdRequest(String sm, String test) {
        //cria a request, feita manualmente

        this.responseData = "";
        // These fields start as empty strings rather than null because the MobGold parse and
        // getData's string concatenation both rely on non-null values.
        this.text = "";
        this.cachedText = "";
        this.cachedUrl = "";
        status = 0;


        publisherId = sm;
        testMode = test;

        try {
            getData();
        } catch (Exception e) {
        }

        mobGold = new MobGold();
        mobGold.process(responseData);
        mobGold.getUrl();
        // Status is 1 when the reply held link text, and 2 when it held only an image anchor.
        status = mobGold.getStatus();

        if (status == 1) {
            //only text
            text = mobGold.getText();
            StringItem txt;
            txt = new StringItem(null, text + "\n", Item.BUTTON);
        } else if (status == 2) {

            //image
            imageUrl = mobGold.getImage();

            ImageItem img = null;
            HttpConnection c = null;
            DataInputStream is = null;
            StringBuffer sb = new StringBuffer();
            Image image = null;

            try {
                c = (HttpConnection) Connector.open(imageUrl);
                // getLength returns -1 when the server sends no content length, and then no image
                // bytes are read.
                int len = (int) c.getLength();


                if (len > 0) {
                    is = c.openDataInputStream();
                    // Get the image
                    byte[] idata = new byte[len];
                    is.readFully(idata);
                    image = Image.createImage(idata, 0, idata.length);
                    // Create the image item, that displays the image.
                    img = new ImageItem("", image, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null);
                }

            } catch (Exception e) {
            } finally {
                // Runs even after an exception; close tolerates a null stream or connection.
                close(is, c);
            }
        }

    }

    /**
     * The reply is parsed again on every call rather than reusing the constructor's parser, so the
     * result always reflects the current responseData.
     */
    public int getStatus() {
        //recupera o status

        //analisa os campos e retorna o status
        // 0 - nenhum anúncio
        // 1 - apenas texto
        // 2 - imagem e clique
        mobGold = new MobGold();
        mobGold.process(responseData);
        status = mobGold.getStatus();

        return status;
    }




    /**
     * Returns the href of the last anchor the parser processed, or an empty string when the reply
     * had no anchor.
     */
    public String getUrl() {

        mobGold = new MobGold();
        mobGold.process(responseData);
        cachedUrl = mobGold.getUrl();



        return cachedUrl;
    }

    /**
     * Returns the text of the last text anchor in the reply, or an empty string.
     */
    public String getText() {
        mobGold = new MobGold();
        mobGold.process(responseData);
        cachedText = mobGold.getText();

        return cachedText;
    }

    /**
     * Returns null when the reply has no image URL, when opening or reading the connection throws,
     * or when the server reports no content length. With an empty URL, Connector.open throws and
     * the catch below returns null.
     */
    public Image getImage() {

        Image image = null;

        mobGold = new MobGold();
        mobGold.process(responseData);
        //image
        imageUrl = mobGold.getImage();


        HttpConnection c = null;
        DataInputStream is = null;
        StringBuffer sb = new StringBuffer();

        try {
            c = (HttpConnection) Connector.open(imageUrl);
            int len = (int) c.getLength();


            if (len > 0) {
                is = c.openDataInputStream();
                // Get the image
                byte[] idata = new byte[len];
                is.readFully(idata);
                image = Image.createImage(idata, 0, idata.length);
            }

        } catch (Exception e) {
        } finally {
            close(is, c);
        }



        return image;


    }

    /**
     * Closes the stream before its connection and ignores any IOException from either close.
     */
    private void close(InputStream is, HttpConnection c) {
        try {
            if (is != null) {
                is.close();
            }
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Builds a query from the publisher id, the test flag, a shortened platform string and the
     * display width, then reads the reply into responseData.
     */
    public void getData() throws IOException {

        int screenWidth = 0;
        // An off-screen Alert is used only to ask the display for its usable width.
        Alert dummy = new Alert("");
        screenWidth = dummy.getWidth();
        String UA = System.getProperty("microedition.platform");

        // A platform string longer than 9 characters is cut to its first 8; for example, a
        // 12-character value becomes 8 characters, while a 9-character value is kept whole.
        int l = UA.length();
        if (l > 9) {
            UA = UA.substring(0, 8);
        }

        String data = "sm=" + publisherId + "&test=" + testMode + "&ua=" + UA + "&wid=" + screenWidth;
        // Only < > - / : and space are escaped, so = and & survive and the query keeps its
        // key=value pairs.
        String DataEncoded = UrlEncoder.urlEncode(data);


        // All parameters travel in the query string, because no request body is written even
        // though the method is POST.
        final String serverUrl = "http://ads.mobgold.com/jrequest.php?" + DataEncoded;


        HttpConnection httpConn = null;
        InputStream is = null;
        StringBuffer buffer = new StringBuffer();
        try {
            int ch;
            // check connection open
            httpConn = (HttpConnection) Connector.open(serverUrl,
                    Connector.READ_WRITE);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("User-Agent",
                    "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            httpConn.setRequestProperty("Content-Language", "en-US");
            httpConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // getResponseCode sends the request; any code other than 200 throws an IOException to
            // the constructor.
            int responseCode = httpConn.getResponseCode();
            if (responseCode != HttpConnection.HTTP_OK) {
                httpConn.close();
                throw new IOException("HTTP response code: " + responseCode);
            }

            if (responseCode == HttpConnection.HTTP_CLIENT_TIMEOUT) {
                httpConn.close();
                throw new IOException("HTTP response code: " + responseCode);
            }
            if (responseCode == HttpConnection.HTTP_GATEWAY_TIMEOUT) {
                httpConn.close();
                throw new IOException("HTTP response code: " + responseCode);
            }


            is = httpConn.openInputStream();

            // Get the length and process the data
            long len = httpConn.getLength();


            // With an unknown length (-1), nothing is read and responseData stays empty.
            if (len != -1) {
                for (int i = 0; i < len; i++) {
                    // Each byte is mapped straight to one char with no charset decoding, and at
                    // most len bytes are appended to responseData.
                    if ((ch = is.read()) != -1) {
                        buffer.append((char) ch);
                        responseData = responseData + (char) ch;
                    } else {
                        while ((ch = is.read()) != -1) {
                            buffer.append((char) ch);
                        }
                        break;
                    }
                }
            }

            is.close();

        } catch (InterruptedIOException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (httpConn != null) {
                    httpConn.close();
                }
            } catch (IOException e) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }



        }


    }
}
