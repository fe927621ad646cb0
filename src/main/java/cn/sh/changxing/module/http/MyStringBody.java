/*
 * A StringBody whose getFilename always returns "request", so a multipart writer adds that
 * filename to the part's Content-Disposition header.
 */
package cn.sh.changxing.module.http;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class MyStringBody extends StringBody { 

    public MyStringBody(final String text, ContentType contentType) { 
        super(text, contentType); 
    } 

    @Override 
    public String getFilename() { 
        return "request";
    } 

}
