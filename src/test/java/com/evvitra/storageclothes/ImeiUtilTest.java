/*
 * Checks that ImeiUtil keeps the machine id in a file. getImei returns the same id twice. print
 * replaces it with a new 32-character id that readFromFile returns, and a later createText leaves
 * that id in place.
 */
package com.evvitra.storageclothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeiUtilTest {

    @Test
    public void machineIdIsKeptInImeiTxt() throws Exception {
        String first = ImeiUtil.getImei();
        assertTrue(ImeiUtil.isExist());
        assertEquals(first, ImeiUtil.getImei());

        ImeiUtil.print();
        String printed = ImeiUtil.getImei();
        assertNotEquals(first, printed);
        assertEquals(32, printed.length());
        assertEquals(printed, ImeiUtil.readFromFile());

        ImeiUtil.createText();
        assertEquals(printed, ImeiUtil.readFromFile());
    }

}
