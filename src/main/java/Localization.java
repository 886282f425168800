/*
 * Reads the UTF-8 text table into a static map on construction; getText returns null for a key it
 * lacks, including after a failed read.
 */
import java.util.Hashtable;

/*
 * The text table: one UTF-8 resource of key=text lines.
 */
public final class Localization {

    private static Hashtable texts;

    Localization() {
        texts = new Hashtable();
        try {
            String table = new String(GraphicsUtil.readResource("/text.txt"), "UTF-8");
            StringBuffer buf = new StringBuffer();
            for (int start = 0; start < table.length(); ) {
                start = GraphicsUtil.readLine(buf, table, start);
                String line = buf.toString().trim();
                int split = line.indexOf('=');
                // Needs an '=' past the first character, so empty keys never go in; a repeated key
                // keeps its last text.
                if (split > 0) {
                    texts.put(line.substring(0, split), line.substring(split + 1));
                }
            }
        } catch (Exception e) {
        }
    }

    static String getText(String key) {
        return (String) texts.get(key);
    }
}
