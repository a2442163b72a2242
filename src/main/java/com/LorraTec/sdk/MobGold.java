/*
 * Extracts a click URL, an image URL and link text from an HTML-like ad reply, and classifies the
 * result as no ad, a text ad or an image ad. process must run first; until it does, every getter
 * returns an empty string.
 */
package com.LorraTec.sdk;

class MobGold {

    private String url; //url string
    private String imageUrl; //url to image string
    private String text;

    public MobGold() {
        url = "";
        imageUrl = "";
        text = "";

    }

    /**
     * Scans for each "<a href=" and reads its quoted target. It then reads either an image src or
     * the link text. The scan stops at the first image; otherwise later anchors overwrite the href
     * and the text.
     */
    public void process(String data) {

        String link_href = "";
        String link_txt = "";

        int i = 0;
        while (i < data.length()) {


            // Needs at least one character after the 8-character tag, so the substring stays in
            // range.
            if (i + 8 >= data.length() || !data.substring(i, i + 8).equals("<a href=")) {
                i++;
                continue;
            }

            //pega o link do click
            i = i + 9;
            // The 9 skipped characters are "<a href=" plus the opening quote, so in <a href="x">
            // the href starts at x.
            link_href = "";
            link_txt = "";
            while (data.charAt(i) != '"') {

                link_href = link_href + data.charAt(i);
                i++;
            }
            // Skips the closing quote, so the next characters decide between an image anchor and a
            // text anchor.
            i++;

            // Anything other than an immediate "><img alt=" is taken as a text link: one character
            // (the '>') is skipped, and the text runs up to the next '<'.
            if (i + 10 <= data.length() && data.substring(i, i + 10).equals("><img alt=")) {
                //or image+url
                while (!data.substring(i, i + 4).equals("src=")) {
                    i++;
                    if (data.substring(i, i + 4).equals("src=")) {

                        i = i + 5;

                        while (data.charAt(i) != '\"') {
                            imageUrl = imageUrl + data.charAt(i);
                            i++;
                        }
                        if (data.charAt(i) == '"') {
                            break;
                        }

                    }
                }


            } else {

                //or the text
                i++;
                while (data.charAt(i) != '<') {

                    link_txt = link_txt + data.charAt(i);

                    i++;
                }
                text=link_txt;
            }

            //stop at the first image found
            if (!imageUrl.equals("")) {
                break;
            }
        }

        url=link_href;
    }


    /**
     * Text takes priority: a reply with both text and an image yields 1.
     */
    public int getStatus() {
        //Status Values:
        // 0 - no ad
        // 1 - text only
        // 2 - image

        int r = 0;


        if (text.equals("")) {
            if (!imageUrl.equals("")) {
                r = 2; //image
            }
        } else {
            r = 1; //text
        }



        return r;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }
}
