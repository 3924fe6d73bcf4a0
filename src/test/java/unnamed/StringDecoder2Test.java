/*
 * Checks by reference, not with equals, that pick, match and select hand back the second string
 * itself when both strings are equal, and what pick and select answer for an unequal or null first
 * string.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The licence and mode comparisons rest on pick/match/select answering the second string itself when both are equal. */
public class StringDecoder2Test {
    @Test
    public void pickAnswersTheSecondStringByReferenceOnlyWhenEqual() {
        // new String makes distinct objects with equal text, so assertSame can tell which of the
        // two arguments came back.
        String mode = new String("full");
        String appMode = new String("full");
        assertSame(mode, StringDecoder2.pick(appMode, mode));
        assertSame(mode, StringDecoder2.match(appMode, mode));
        assertSame(mode, StringDecoder2.select(appMode, mode));

        String other = new String("free");
        assertSame(other, StringDecoder2.pick(other, mode));
        assertNotSame(mode, StringDecoder2.select(other, mode));
        assertSame(null, StringDecoder2.pick(null, mode));
    }
}
