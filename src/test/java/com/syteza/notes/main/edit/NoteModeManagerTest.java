package com.syteza.notes.main.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The editor's modes and their switches, as the fragment and the floating pen bar drive them. */
public class NoteModeManagerTest {

    @Test
    public void switchesReportTheirWayAndTModeHoldsUntilReleased() {
        NoteModeManager manager = new NoteModeManager();
        List<NoteMode> seen = new ArrayList<>();
        manager.setNoteModeListener(() -> seen.add(manager.getMode()));
        assertEquals(NoteMode.SHOW, manager.getMode());

        manager.setMode(NoteMode.EDIT);
        manager.setMode(NoteMode.PEN);
        manager.setMode(NoteMode.EDIT);
        assertTrue(manager.isPenToEdit());

        manager.setMode(NoteMode.T_MODE);
        manager.setMode(NoteMode.EDIT); // a focus change while writing does not leave T mode
        assertEquals(NoteMode.T_MODE, manager.getMode());
        manager.setCanChangeMode(true); // the pen bar's pen button
        manager.setMode(NoteMode.PEN);
        assertTrue(manager.isTModeToPen());
        assertTrue(manager.isExitTMode());
        assertFalse(manager.isPenToEdit());

        manager.setMode(NoteMode.SHOW);
        assertFalse(manager.isExitTMode());
        assertEquals(List.of(NoteMode.EDIT, NoteMode.PEN, NoteMode.EDIT, NoteMode.T_MODE, NoteMode.PEN, NoteMode.SHOW), seen);
        manager.setStylusPenType(true);
        assertTrue(manager.getStylusPenType());
    }
}
