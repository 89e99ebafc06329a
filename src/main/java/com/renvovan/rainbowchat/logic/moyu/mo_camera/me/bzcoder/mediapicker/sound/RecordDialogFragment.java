/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.sound;

class RecordDialogFragment {
}
