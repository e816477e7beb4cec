/*
 * Turns hardware keys and soft-keyboard typing in this field into key events on a RemoteSession.
 * onKeyDown and onKeyUp send modifiers as separate press and release events and send arrows,
 * Escape, Tab, F1 to F12, Enter and Delete as single presses. onTextChanged sends soft-keyboard
 * text by comparing the field with lastText. onKeyDown clears textChangeEnabled and onKeyUp sets
 * it again, so text changes made while a hardware key is down are not sent. The key handlers use
 * connection without a null check, so setConnection must come before any key event.
 */
package com.ralrolor.core.backend.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import charmap.KeyMapper;
import app.rating.AppState;
import vnc.RemoteSession;

public class KeyboardEmulator extends EditText implements KeyEvent.Callback {
    /**
     * Key repeat calls onKeyDown several times for one held key, so these flags let only the first
     * call send a press. ctrlDown and altDown also decide which character onKeyUp maps.
     */
    private boolean shiftDown = false;
    private boolean ctrlDown = false;
    private boolean altDown = false;

    /**
     * Stays null until setConnection is called. onTextChanged does nothing while it is null.
     */
    private RemoteSession connection;

    private boolean textChangeEnabled;
    /**
     * Text already sent by the resend branch of onTextChanged. Its length is the number of
     * backspaces sent before the next resend, so it is reset whenever the field is emptied after
     * sending.
     */
    private String lastText = "";
    private boolean clearPending = false;
    /**
     * Set by holdKey. While it is true, onTextChanged sends every character at once instead of
     * comparing with lastText.
     */
    private boolean modifierHeld = false;

    public KeyboardEmulator(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        // Keeps the IME from opening its fullscreen extract editor, so text edits happen in this
        // view where onTextChanged sees them.
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setSingleLine(false);
    }

    /**
     * lastText is reset before setText because setText calls onTextChanged again. With lastText
     * and the field both empty, the resend branch then sends no backspaces and no characters.
     */
    public void clearText() {
        lastText = "";
        setText("");
    }

    public void releaseHold() {
        modifierHeld = false;
    }

    /**
     * Only the three modifier keysyms change modifierHeld, and other keycodes are ignored. push
     * false has the same effect as releaseHold.
     */
    public void holdKey(int keycode, boolean push) {
        switch (keycode) {
            case 65505: // X11 Shift_L
            case 65507: // X11 Control_L
            case 65513: // X11 Alt_L
                Log.d("Keyboard", "Hold: " + keycode + " = " + push);
                modifierHeld = push;
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            Log.e("Keyboard", "KeyboardEmulator: onKeyDown");
        }
        catch (Exception e) {
        }
        // Stays false until onKeyUp or the next onTextChanged, so an edit caused by this key is
        // not sent a second time as text.
        textChangeEnabled = false;
        // Values sent are X11 keysyms
        switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                // The remote side stays pressed until onKeyUp sends the release and clears
                // altDown.
                if (!altDown) {
                    connection.sendKeyEvent(65513, true);
                    altDown = true;
                }
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                if (!shiftDown) {
                    connection.sendKeyEvent(65505, true);
                    shiftDown = true;
                }
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (!ctrlDown) {
                    connection.sendKeyEvent(65507, true);
                    ctrlDown = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                connection.sendKeyPress(65362);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                connection.sendKeyPress(65364);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                connection.sendKeyPress(65361);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                connection.sendKeyPress(65363);
                break;
            case KeyEvent.KEYCODE_ESCAPE: connection.sendKeyPress(65307); break;
            // Tab empties the field, so the next soft-keyboard edit is not compared with text
            // typed before it.
            case KeyEvent.KEYCODE_TAB: connection.sendKeyPress(65289); clearText(); break;
            case KeyEvent.KEYCODE_F1: connection.sendKeyPress(65470); break;
            case KeyEvent.KEYCODE_F2: connection.sendKeyPress(65471); break;
            case KeyEvent.KEYCODE_F3: connection.sendKeyPress(65472); break;
            case KeyEvent.KEYCODE_F4: connection.sendKeyPress(65473); break;
            case KeyEvent.KEYCODE_F5: connection.sendKeyPress(65474); break;
            case KeyEvent.KEYCODE_F6: connection.sendKeyPress(65475); break;
            case KeyEvent.KEYCODE_F7: connection.sendKeyPress(65476); break;
            case KeyEvent.KEYCODE_F8: connection.sendKeyPress(65477); break;
            case KeyEvent.KEYCODE_F9: connection.sendKeyPress(65478); break;
            case KeyEvent.KEYCODE_F10: connection.sendKeyPress(65479); break;
            case KeyEvent.KEYCODE_F11: connection.sendKeyPress(65480); break;
            case KeyEvent.KEYCODE_F12: connection.sendKeyPress(65481); break;
            // Unhandled keys return false without calling super.onKeyDown. Their character is sent
            // from the default branch of onKeyUp.
            default:
                return false;
        }
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Turns text sending back on after the hardware key is released.
        textChangeEnabled = true;

        try {
            Log.e("Keyboard", "KeyboardEmulator: onKeyUp");
        }
        catch (Exception e) {
        }
        // While AppState.connectionState is 2, no key is sent. Back and Menu return false so they
        // pass on, and every other key is consumed.
        if (AppState.connectionState == 2) {
            if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_MENU) {
                return false;
            }
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                connection.sendKeyPress(65293);
                clearText();
                return true;
            case KeyEvent.KEYCODE_DEL:
                // When the field is already empty, lastText is reset too, so a later resend does
                // not send backspaces for characters this Delete has already erased remotely.
                if ("".equals(getText().toString())) {
                    clearText();
                }
                connection.sendKeyPress(65288);
                return true;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                connection.sendKeyEvent(65513, false);
                altDown = false;
                return true;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                connection.sendKeyEvent(65505, false);
                shiftDown = false;
                return true;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                connection.sendKeyEvent(65507, false);
                ctrlDown = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The arrow key was already sent in onKeyDown, so the release is only consumed.
                return true;

            default:
                // getUnicodeChar(0) ignores the meta state. With Ctrl held, the 'c' key maps to
                // 'c' rather than to a control character, and Ctrl stays pressed on the remote
                // side.
                if (ctrlDown || altDown) {
                    connection.sendKeyPress(KeyMapper.mapKeyCode(event.getUnicodeChar(0), connection.getStatus()));
                }
                else {
                    connection.sendKeyPress(KeyMapper.mapKeyCode(event.getUnicodeChar(), connection.getStatus()));
                }
                break;
        }

        // Keys from the default branch are sent and still reported as unhandled.
        return false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Nothing is sent while a hardware key is down, before a connection is set, or while
        // connectionState is 2.
        if (textChangeEnabled && text != null && connection != null && AppState.connectionState != 2) {
            if (clearPending) {
                clearPending = false;
                clearText();
            }
            // With a modifier held, each character goes out alone and the field is emptied, so the
            // modifier applies to single keys.
            if (modifierHeld) {
                char[] characters = getText().toString().toCharArray();
                for (char ch : characters) {
                    int keysym = KeyMapper.mapKeyCode(ch, connection.getStatus());
                    connection.sendKeyPress(keysym);
                    clearText();
                }
            }
            else if (text.toString().contains(" ")) {
                clearText();
                connection.sendKeyPress(KeyMapper.mapKeyCode(' ', connection.getStatus()));
            }
            else if (lengthBefore == 0 && lengthAfter == 1 && getText().length() > 1) {
                int keysym = KeyMapper.mapKeyCode(getText().charAt(getText().length() - 1), connection.getStatus());
                connection.sendKeyPress(keysym);
                clearText();
            } else {
                // Erase the previously sent text, then resend the whole field
                for (int i = 0; i < lastText.length(); i++) {
                    connection.sendKeyPress(65288);
                }
                char[] characters = getText().toString().toCharArray();
                for (char ch : characters) {
                    int keysym = KeyMapper.mapKeyCode(ch, connection.getStatus());
                    connection.sendKeyPress(keysym);
                }
                lastText = getText().toString();
            }
        }
        // Set again on every call, including skipped ones, so a block set by onKeyDown covers at
        // most one text change.
        textChangeEnabled = true;
    }

    public void setConnection(RemoteSession con) {
        connection = con;
    }
}
