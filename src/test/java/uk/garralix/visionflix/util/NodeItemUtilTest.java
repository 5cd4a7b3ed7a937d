/*
 * Checks that a share link built by NodeItemUtil.encoder from an item ID and a node code decodes
 * back to both through decoder, given the link's last path segment, and that decoder rejects a
 * code without its separator with an IllegalArgumentException.
 */
package uk.garralix.visionflix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import uk.garralix.common.network.response.UriModel;

public class NodeItemUtilTest {

    @Test
    public void shareCodeDecodesToItemAndNodeCode() {
        String link = NodeItemUtil.encoder("ITM-123456", "7890");
        assertTrue(link.startsWith("http://www.shortlink.example/i/"));
        UriModel model = NodeItemUtil.decoder(link.substring(link.lastIndexOf('/') + 1));
        assertEquals("ITM-123456", model.getItemID());
        assertEquals("7890", model.getNodeCode());
        assertEquals("ITM-0", NodeItemUtil.decoder(NodeItemUtil.encoder("ITM-0", "0").substring(31)).getItemID());
    }

    @Test
    public void codeWithoutSeparatorIsRefused() {
        try {
            NodeItemUtil.decoder("abc");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("URL IS WRONG", e.getMessage());
        }
    }
}
