package com.valdaza.file.manager.actions;

/** What the confirm bar at the bottom of the browser will do in the visible panel. */
public enum FileAction {
    Copy, Move, Extract, Create_Shortcut, Copy_Multiple, Move_Multiple
}
