/*
 * Reads one text value out of an XML file in the app's assets, using the platform pull parser, and
 * gives null if the file or the tag is missing.
 */
package com.gartavia.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class JuHeXmlTools {
    /** The text of the first element named tag in an XML file in assets, or null. */
    public static String readJuHeXmlMsg(Context context, String fileName, String tag) {
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // The first matching start tag wins. nextText throws if that element holds child
                // tags, which lands in the catch and gives null.
                if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
