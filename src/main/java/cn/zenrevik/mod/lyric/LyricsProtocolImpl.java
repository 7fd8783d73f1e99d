/*
 * Reads lyric server responses whose first line names the kind: TP=content, TP=list or TP=none.
 * parseResponse handles content replies by reading a type line and then unzipping the body to
 * UTF-8 text, with LRCX text further decoded by Base64Coder. parseListResponse turns a list reply
 * into LyricsListItem records. Both parse methods call reset first, so the fields and the isList,
 * isContent and isLrcx checks describe only the latest response.
 */
package cn.zenrevik.mod.lyric;

import android.text.TextUtils;

import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.util.IOUtils;
import cn.zenrevik.base.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

import org.apache.http.util.EncodingUtils;

public class LyricsProtocolImpl implements ILyricsProtocol {
    public LyricsDefine.ProtocolType protocolType;
    public LyricsDefine.LyricsType lyricsType;
    public byte[] rawData;
    public String content;
    private boolean ready;
    /**
     * Set only by parseList, so it stays null after a content or none reply.
     */
    private List listItems;

    LyricsProtocolImpl() {
        this.reset();
    }

    /**
     * Takes the remaining bytes of the stream as the body; a read error or an undecodable body
     * returns false.
     */
    private boolean readContent(InputStream stream) {
        if(stream == null) {
            return false;
        } else {
            byte[] bytes = null;

            try {
                bytes = IOUtils.readLeftBytes(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(bytes == null) {
                return false;
            } else {
                this.rawData = bytes;
                this.content = this.decodeContent(bytes, this.lyricsType);
                return this.content != null;
            }
        }
    }

    private boolean parseList(String list) {
        if(TextUtils.isEmpty(list)) {
            return false;
        } else {
            // Each record is a NAME or SONGNAME line, an ARTIST line and a PATH line, ended by a
            // blank CRLF line; a last record without that blank line is not matched.
            Pattern p = Pattern.compile("(?:NAME|SONGNAME)=(.*)\\r\\nARTIST=(.*)\\r\\nPATH=(.*)\\r\\n\\r\\n");
            Matcher m = p.matcher(list);
            this.listItems = new ArrayList();

            while(m.find()) {
                LyricsDefine.LyricsListItem item = new LyricsDefine.LyricsListItem(m.group(1), m.group(2), m.group(3));
                // A record is dropped only when both its name and path are empty.
                if(!TextUtils.isEmpty(item.name) || !TextUtils.isEmpty(item.path)) {
                    this.listItems.add(item);
                }
            }

            // Returns true even when no record matched, leaving an empty list.
            return true;
        }
    }

    private void reset() {
        this.ready = false;
        this.protocolType = LyricsDefine.ProtocolType.NONE;
        this.lyricsType = LyricsDefine.LyricsType.LRC;
        this.rawData = null;
        this.content = null;
        this.listItems = null;
    }

    public String decodeContent(byte[] raw, LyricsDefine.LyricsType type) {
        String content = null;
        if(raw != null) {
            byte[] buf = null;

            // The body is always unzipped first; a null result or a format error gives null.
            try {
                buf = ZipUtils.unzip(raw, 0, raw.length);
                if(buf == null) {
                    return null;
                }
            } catch (DataFormatException e) {
                e.printStackTrace();
                return null;
            }

            content = EncodingUtils.getString(buf, "utf-8");
            // LRCX text goes through a second Base64Coder decode with a fixed key, while LRC text
            // is used as unzipped.
            if(content != null && type.equals(LyricsDefine.LyricsType.LRCX)) {
                content = Base64Coder.decode(content, "utf-8", "LYRICS_KEY_PLACEHOLDER");
            }
        }

        return content;
    }

    public boolean isContent() {
        return this.protocolType == LyricsDefine.ProtocolType.CONTENT;
    }

    public boolean parseResponse(byte[] response) {
        // The protocol type starts as NONE and the lyrics type as LRC, and the reply changes them.
        this.reset();
        boolean isLyricsContent = false;
        if(response != null) {
            ByteArrayInputStream stream = new ByteArrayInputStream(response);
            String line = IOUtils.readLine(stream).replace("\r\n", "");
            if(TextUtils.isEmpty(line)) {
                return false;
            }

            // A list reply sets LIST but returns false, because only content and none replies
            // count as lyric results.
            if(line.equals("TP=list")) {
                this.protocolType = LyricsDefine.ProtocolType.LIST;
            } else if(line.equals("TP=content")) {
                this.protocolType = LyricsDefine.ProtocolType.CONTENT;
                String TypeLine = IOUtils.readLine(stream).replace("\r\n", "");
                if(TypeLine == null) {
                    return false;
                }

                if(this.protocolType == LyricsDefine.ProtocolType.CONTENT) {
                    // The second line must start with "lrcx=" and end in 0 for LRC or 1 for LRCX;
                    // any other ending fails.
                    if(!TypeLine.startsWith("lrcx=")) {
                        return false;
                    }

                    if(TypeLine.endsWith("0")) {
                        this.lyricsType = LyricsDefine.LyricsType.LRC;
                    } else if(TypeLine.endsWith("1")) {
                        this.lyricsType = LyricsDefine.LyricsType.LRCX;
                    } else {
                        return false;
                    }

                    // The third line is skipped unread, and the body starts after it.
                    IOUtils.readLine(stream);
                    isLyricsContent = this.readContent(stream);
                } else {
                    isLyricsContent = true;
                }
            } else if(line.equals("TP=none")) {
                // A none reply succeeds with no content.
                this.protocolType = LyricsDefine.ProtocolType.NONE;
                isLyricsContent = true;
            }
        }

        // An unknown first line leaves the type NONE and returns false.
        return isLyricsContent;
    }

    public boolean isList() {
        return this.protocolType == LyricsDefine.ProtocolType.LIST;
    }

    public boolean parseListResponse(byte[] response) {
        this.reset();
        if(response == null) {
            return false;
        } else {
            // Decoded with the platform default charset, unlike content bodies, which are read as
            // UTF-8.
            String str = new String(response);
            if(TextUtils.isEmpty(str)) {
                return false;
            } else if(str.startsWith("TP=none")) {
                this.protocolType = LyricsDefine.ProtocolType.NONE;
                return true;
            } else if(!str.startsWith("TP=list")) {
                return false;
            } else {
                this.protocolType = LyricsDefine.ProtocolType.LIST;
                return this.parseList(str);
            }
        }
    }

    public boolean isLrcx() {
        return this.lyricsType == LyricsDefine.LyricsType.LRCX;
    }

    public byte[] getRawData() {
        return this.rawData;
    }

    public LyricsDefine.LyricsInfo toLyricsInfo() {
        // Content is null unless a content reply decoded successfully.
        LyricsDefine.LyricsInfo lyricsInfo = new LyricsDefine.LyricsInfo();
        lyricsInfo.text = this.content;
        lyricsInfo.type = this.lyricsType;
        return lyricsInfo;
    }

    public List getListItems() {
        return this.listItems;
    }
}
