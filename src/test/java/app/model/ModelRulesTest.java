/*
 * Checks CharacterInfo's derived texts on one entry: the short translation is the meaning before
 * its semicolon, the variant is the traditional form while it differs, and an empty meaning gives
 * a null definition.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ModelRulesTest {

    @Test
    public void characterTextsFollowTheirRules() {
        CharacterInfo info = new CharacterInfo();
        info.hanzi = "发";
        info.traditional = "發";
        info.meaning = "to send out; to issue";
        assertEquals("to send out", info.getShortTranslation());
        assertEquals("發", info.getVariant());

        info.traditional = "发";
        info.meaning = "";
        assertNull(info.getVariant());
        assertNull(info.getDefinition());
        assertEquals("", info.getMeaning());
    }
}
