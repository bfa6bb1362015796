/*
 * Hosts native rendering and acts as a text editor for the input method, while routing keyboard,
 * gamepad and joystick input to native code. Text lives in mText, a buffer built by setText, which
 * attaches a ChangeWatcher and the Editor's span watchers so that edits and selection moves reach
 * handleTextChanged and spanChange, which push the text and cursor to native code. The Editor and
 * its InputMethodState track batch-edit nesting and a changed range, so that when the outermost
 * batch ends, finishBatchEdit sends the text, the extracted text and the selection to the
 * InputMethodManager. Keys pass through onKeyPreIme, onKeyDown and onKeyUp, where gamepad buttons
 * fold into the m_ButtonState bitmask, back and enter keys go to native code, and other keys reach
 * the TextKeyListener. onGenericMotionEvent turns joystick axes into stick values and the same
 * button bits.
 */
package com.dorralio.nbasupercard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Editable;
import android.text.GetChars;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

// SurfaceView that keeps an editable text buffer and forwards keyboard, gamepad and IME input to native code.
public final class CDSurfaceView extends SurfaceView
{
    private final boolean DEBUG = false;
    private final String TAG = CDSurfaceView.class.getSimpleName();

    /**
     * Buffer factories used by setText: the Editable factory when a key listener is present, the
     * Spannable factory otherwise.
     */
    private Editable.Factory mEditableFactory = Editable.Factory.getInstance();
    private Spannable.Factory mSpannableFactory = Spannable.Factory.getInstance();

    /**
     * Current text buffer, replaced on each setText. Key handling casts it to Spannable and
     * Editable, which holds because the constructor sets a key listener before its first setText.
     */
    private CharSequence mText;
    /**
     * Created once and re-attached as a span to each new buffer, so text and span events of
     * whichever buffer is current reach this view.
     */
    private ChangeWatcher mChangeWatcher;
    private Editor mEditor;
    /**
     * Read by extractTextInternal to set ExtractedText.FLAG_SINGLE_LINE for the input method.
     */
    private boolean mSingleLine;
    private CharWrapper mCharWrapper;
    /**
     * Span type id reported by SpellCheckSpan.getSpanTypeId.
     */
    private final int SPELL_CHECK_SPAN = 0x01;
    /**
     * Span priority for the ChangeWatcher, moved into the span flag bits with
     * Spanned.SPAN_PRIORITY_SHIFT in setText.
     */
    private final static int CHANGE_WATCHER_PRIORITY = 100;

    /**
     * Input type reported to the input method in onCreateInputConnection; EditorInfo.TYPE_NULL
     * makes onCheckIsTextEditor return false and so stops any connection from being created.
     */
    private int mInputType;
    /**
     * Only stored by setIMEFlags and returned by getIMEFlags; onCreateInputConnection sets its own
     * fixed options.
     */
    private int mIMEOptions;
    private Activity mActivity;

    private boolean m_bKeyboardShowing;
    /**
     * Combining accent waiting for the next character, shared by sendKeyDownToCD and
     * sendKeyUpToCD; 0 means no accent is pending.
     */
    private int deadKey;
    /**
     * Set once a real KEYCODE_BACK reaches doKeyDown and cleared by sendFakeBackEvent when it
     * finds the flag already set.
     */
    private boolean m_bDeviceCanSendBackKeyEvents;
    /**
     * Set by sendFakeBackEvent; doKeyDown checks it to swallow one back key, and resets it
     * whenever the device flag was still false.
     */
    private boolean m_bSentFakeBackEvent;

    /**
     * First argument of CDAndroidNativeCalls.onKeyEvent, telling native code whether the event
     * came through the down or the up path.
     */
    public final int CDKM_ON_KEY_DOWN = 0;
    public final int CDKM_ON_KEY_UP = 1;

    // gamepad
    private final float mDeadZone = 0.2f;   // filter out joystick axis noise
    /**
     * One bit per button, OR-ed together in m_ButtonState and sent whole to native code. For
     * example, A held with d-pad right gives 0x0001 | 0x0400 = 0x0401.
     */
    private final int JAVA_INPUT_A                  = 0x0001;
    private final int JAVA_INPUT_B                  = 0x0002;
    private final int JAVA_INPUT_X                  = 0x0004;
    private final int JAVA_INPUT_Y                  = 0x0008;
    private final int JAVA_INPUT_START              = 0x0010;
    private final int JAVA_INPUT_LEFT_TRIGGER       = 0x0020;
    private final int JAVA_INPUT_RIGHT_TRIGGER      = 0x0040;
    private final int JAVA_INPUT_DPAD_UP            = 0x0080;
    private final int JAVA_INPUT_DPAD_DOWN          = 0x0100;
    private final int JAVA_INPUT_DPAD_LEFT          = 0x0200;
    private final int JAVA_INPUT_DPAD_RIGHT         = 0x0400;
    private final int JAVA_INPUT_LEFT_TRIGGER2      = 0x0800;
    private final int JAVA_INPUT_RIGHT_TRIGGER2     = 0x1000;
    /**
     * Last axis values sent; onGenericMotionEvent compares each new event against these and
     * reports a group only when it has changed.
     */
    private float m_PrevLJoystickX  = 0;
    private float m_PrevLJoystickY  = 0;
    private float m_PrevRJoystickX  = 0;
    private float m_PrevRJoystickY  = 0;
    private float m_PrevDpadX       = 0;
    private float m_PrevDpadY       = 0;
    private float m_PrevAxisLTrigger = 0;
    private float m_PrevAxisRTrigger = 0;
    /**
     * An analog trigger above this value sets its TRIGGER2 bit; at or below it the bit is cleared.
     */
    private float m_TriggerDeadZone = 0.2f;
    /**
     * Buttons currently held, updated by doKeyDown, onKeyUp and onGenericMotionEvent; key-based
     * L2/R2 presses and the analog triggers share the TRIGGER2 bits.
     */
    private int m_ButtonState = 0;

    /**
     * Builds the view for the given activity, which is kept for reaching the input method service.
     */
    public CDSurfaceView(Activity ctx)
    {
        super(ctx);

        mActivity = ctx;
        // The Editor and its key listener must exist before setText runs, so that getKeyListener
        // is non-null and the buffer is made Editable, which the key handlers cast it to.
        createEditorIfNeeded();
        mEditor.mKeyListener = TextKeyListener.getInstance();
        mInputType = EditorInfo.TYPE_CLASS_TEXT;
        m_bKeyboardShowing = false;
        // setSingleLine comes after mInputType is set to text, since setInputTypeSingleLine only
        // edits the multi-line flag of a text-class input type.
        setSingleLine(true);
        setText("");
        setFocusable(true);
    }

    /**
     * Records the single-line state and asks for a new layout; a switch to multi-line with
     * applyTransformation false only records the flag.
     */
    private void applySingleLine(boolean singleLine, boolean applyTransformation)
    {
        mSingleLine = singleLine;

        if (singleLine)
        {
            setLines(1);
        }
        else
        {
            if (applyTransformation == false)
                return;

            setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Creates the Editor lazily; extractText, setText and the constructor call this before using
     * mEditor.
     */
    private void createEditorIfNeeded()
    {
        if (mEditor == null)
        {
            mEditor = new Editor();
        }
    }

    /**
     * Returns 1 when the key listener took the down, -1 when native code, the gamepad mapping or
     * onKeyOther took the whole key, and 0 when nothing did.
     */
    private int doKeyDown(int keyCode, KeyEvent event, KeyEvent otherEvent)
    {
        // Gamepad-sourced keys are checked first: a mapped button sets or clears its bit, sends
        // the whole mask and ends handling; unmapped gamepad keys go on to the switch below.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                int gamepadButtonCode = getGamepadButtonCode(keyCode);
                if (gamepadButtonCode != -1)
                {
                    m_ButtonState |= gamepadButtonCode;
                    CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
                    return -1;
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP)
            {
                int gamepadButtonCode = getGamepadButtonCode(keyCode);
                if (gamepadButtonCode != -1)
                {
                    m_ButtonState &= ~gamepadButtonCode;
                    CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
                    return -1;
                }
            }
        }

        // Cases here end with break, so after the cursor moves or an unhandled back key, the key
        // still goes on to the key listener below.
        switch (keyCode)
        {
            // Gamepad d-pad keys never reach here, since getGamepadButtonCode maps them above.
            // With "abc" and the cursor at 3, the new start 4 exceeds the length and is put back
            // to 3.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            {
                // move cursor position to the right
                int nNewSelStart = Selection.getSelectionStart(mText) + 1;
                if (nNewSelStart > mText.length())
                    nNewSelStart = nNewSelStart - 1;

                Selection.setSelection((Spannable)mText, nNewSelStart);
            } break;
            // With no selection getSelectionStart gives -1, so the new start of -2 is clamped to
            // 0.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            {
                int nNewSelStart = Selection.getSelectionStart(mText) - 1;
                if (nNewSelStart < 0)
                    nNewSelStart = 0;

                Selection.setSelection((Spannable)mText, nNewSelStart);
            } break;
            // A real back key marks the device as able to send back keys; if that flag was still
            // false, any earlier fake-back mark is reset first.
            case KeyEvent.KEYCODE_BACK:   // back key (hardware and software)
            {
                if (!m_bDeviceCanSendBackKeyEvents)
                    m_bSentFakeBackEvent = false;

                m_bDeviceCanSendBackKeyEvents = true;

                // a back key that follows a fake back event is swallowed
                if (m_bSentFakeBackEvent)
                {
                    m_bSentFakeBackEvent = false;
                    return -1;
                }

                // Native code or the SurfaceView took the back key; otherwise it falls through to
                // the key listener.
                if (sendKeyDownToCD(keyCode, event))
                    return -1;
            } break;
            default:
            {

            } break;
        }

        // Key listener edits run inside a batch edit, so the input method and native code get one
        // update when the batch ends rather than one per span change.
        if (mEditor != null && mEditor.mKeyListener != null)
        {
            boolean doDown = true;
            // otherEvent is set only from onKeyMultiple. If onKeyOther declines it, onKeyDown is
            // skipped; a listener without onKeyOther throws AbstractMethodError, which leaves
            // doDown true so onKeyDown is used instead.
            if (otherEvent != null)
            {
                try
                {
                    beginBatchEdit();
                    final boolean handled = mEditor.mKeyListener.onKeyOther(this, (Editable)mText, otherEvent);
                    if (handled)
                    {
                        return -1;
                    }
                    doDown = false;
                }
                catch (AbstractMethodError e)
                { }
                finally
                {
                    endBatchEdit();
                }
            }

            if (doDown)
            {
                beginBatchEdit();
                final boolean handled = mEditor.mKeyListener.onKeyDown(this, (Editable)mText, keyCode, event);
                endBatchEdit();
                if (handled)
                        return 1;
            }
        }

        return 0;
    }

    /**
     * Removes spans of the given type from the range start to end of an Editable buffer. The loop
     * ends at the first span that only touches the range at one end, leaving that span and any
     * listed after it.
     */
    private <T> void removeIntersectingNonAdjacentSpans(int start, int end, Class<T> type)
    {
        if (!(mText instanceof Editable))
            return;

        Editable edit = (Editable)mText;

        T[] spans = edit.getSpans(start, end, type);
        int length = spans.length;
        for (int i = 0; i < length; i++)
        {
            int spanStart = edit.getSpanStart(spans[i]);
            if (edit.getSpanEnd(spans[i]) == start || spanStart == end)
                break;

            edit.removeSpan(spans[i]);
        }
    }

    /**
     * Removes every ParcelableSpan overlapping start to end, walking the array from its last entry
     * to its first.
     */
    public static void removeParcelableSpans(Spannable spannable, int start, int end)
    {
        ParcelableSpan[] spans = spannable.getSpans(start, end, ParcelableSpan.class);
        int i = spans.length;
        while (i > 0)
        {
            i--;
            spannable.removeSpan(spans[i]);
        }
    }

    /**
     * Sends a key down to native code, folding in dead-key accents. A dead key only stores its
     * accent and counts as handled; the next key's character is combined with it through
     * KeyCharacterMap.getDeadChar. Until LifeCycleEvents.mLibrariesLoaded is true nothing reaches
     * native code, and any key not handled goes to the SurfaceView's own onKeyDown.
     */
    private boolean sendKeyDownToCD(int keyCode, KeyEvent event)
    {
        int u = event.getUnicodeChar();
        boolean handled = false;

        // COMBINING_ACCENT marks a dead key; COMBINING_ACCENT_MASK keeps only the accent character
        // for later combining.
        if ((u & KeyCharacterMap.COMBINING_ACCENT) != 0)
        {
            this.deadKey = u & KeyCharacterMap.COMBINING_ACCENT_MASK;
            handled = true;
        }
        else
        {
            if (this.deadKey != 0)
            {
                // The stored accent is combined with this key's character before it is sent, and
                // then cleared, so it applies to this one key only.
                u = KeyCharacterMap.getDeadChar(this.deadKey, u);
                this.deadKey = 0;
            }

            // The native call's result decides whether the SurfaceView still sees the key.
            if (LifeCycleEvents.mLibrariesLoaded)
                handled = CDAndroidNativeCalls.onKeyEvent(CDKM_ON_KEY_DOWN, event.getAction(), event.getKeyCode(), 0, event.getMetaState(), event.getFlags(), event.getScanCode(), u, null, event.getEventTime());
        }

        if (!handled)
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * Same flow as sendKeyDownToCD but tagged CDKM_ON_KEY_UP; the pending accent in deadKey is
     * shared, so whichever path sees the next character consumes it.
     */
    private boolean sendKeyUpToCD(int keyCode, KeyEvent event)
    {
        int u = event.getUnicodeChar();
        boolean handled = false;

        if ((u & KeyCharacterMap.COMBINING_ACCENT) != 0)
        {
            this.deadKey = u & KeyCharacterMap.COMBINING_ACCENT_MASK;
            handled = true;
        }
        else
        {
            if (this.deadKey != 0)
            {
                u = KeyCharacterMap.getDeadChar(this.deadKey, u);
                this.deadKey = 0;
            }

            if (LifeCycleEvents.mLibrariesLoaded)
                handled = CDAndroidNativeCalls.onKeyEvent(CDKM_ON_KEY_UP, event.getAction(), event.getKeyCode(), 0, event.getMetaState(), event.getFlags(), event.getScanCode(), u, null, event.getEventTime());
        }

        if (!handled)
        {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Pushes the whole text and a cursor offset to native code, only once the native libraries are
     * loaded.
     */
    private void sendTextAndCursorToCD(String text, int cursorPos)
    {
        if (LifeCycleEvents.mLibrariesLoaded)
            CDAndroidNativeCalls.onTextChanged(text, cursorPos);
    }

    /**
     * Sets or clears TYPE_TEXT_FLAG_MULTI_LINE, only when the Editor exists and the input class is
     * text. For example, TYPE_CLASS_TEXT with the multi-line flag, 0x20001, becomes 0x1 when
     * singleLine is true.
     */
    private void setInputTypeSingleLine(boolean singleLine)
    {
        if (mEditor != null && (mInputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT)
        {
            if (singleLine)
            {
                // kill multi line flag
                mInputType &= ~EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            else
            {
                // turn on multi line flag
                mInputType |= EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE;
            }
        }
    }

    /**
     * Replaces the whole input type, multi-line flag included, with a text password type.
     */
    public void enablePasswordMode()
    {
        setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        final InputMethodManager inputMethodManager = getIMM();
        // Restarting input makes the input method ask onCreateInputConnection again and read the
        // new input type.
        inputMethodManager.restartInput(this);
    }

    /**
     * Attached to the buffer as a span covering all of it, so the buffer calls it on every text
     * change and every span add, move or remove. Text events go to sendBeforeTextChanged,
     * handleTextChanged and sendAfterTextChanged.
     */
    public class ChangeWatcher implements TextWatcher, SpanWatcher
    {
        private final String TAG = ChangeWatcher.class.getSimpleName();
        private CharSequence mBeforeText;

        private ChangeWatcher()
        {
        }

        public void afterTextChanged(Editable buffer)
        {
            sendAfterTextChanged(buffer);
        }

        public void beforeTextChanged(CharSequence buffer, int start, int before, int after)
        {
            sendBeforeTextChanged(buffer, start, before, after);
        }

        /**
         * spanChange takes old start, new start, old end, new end in that order, so an added span
         * passes -1 for both old positions and a removed one -1 for both new positions.
         */
        public void onSpanAdded(Spannable text, Object what, int start, int end)
        {
            spanChange(text, what, -1, start, -1, end);
        }

        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend)
        {
            spanChange(text, what, ostart, nstart, oend, nend);
        }

        public void onSpanRemoved(Spannable text, Object what, int start, int end)
        {
            spanChange(text, what, start, -1, end, -1);
        }

        public void onTextChanged(CharSequence buffer, int start, int before, int after)
        {
            handleTextChanged(buffer, start, before, after);
        }
    }

    /**
     * A CharSequence view of part of a char array; index 0 maps to mStart. For example, "hello"
     * with start 1 and length 3 reads as "ell", and charAt(0) is 'e'.
     */
    public static class CharWrapper implements CharSequence, GetChars
    {
        private char[] mChars;
        private int mStart, mLength;

        public CharWrapper(char[] chars, int start, int len)
        {
            mChars = chars;
            mStart = start;
            mLength = len;
        }

        /**
         * Points the wrapper at another array window without copying the characters.
         */
        public void set(char[] chars, int start, int len)
        {
            mChars = chars;
            mStart = start;
            mLength = len;
        }

        public char charAt(int off)
        {
            return mChars[off + mStart];
        }

        /**
         * Offsets are relative to the window; both must be within 0 to mLength or
         * IndexOutOfBoundsException is thrown with the two offsets.
         */
        public void getChars(int start, int end, char[] dest, int destoff)
        {
            if (start < 0 || end < 0 || start > mLength || end > mLength)
            {
                throw new IndexOutOfBoundsException("" + start + ", " + end);
            }

            System.arraycopy(mChars, start + mStart, dest, destoff, end - start);
        }

        public int length()
        {
            return mLength;
        }

        public CharSequence subSequence(int start, int end)
        {
            if (start < 0 || end < 0 || start > mLength || end > mLength)
            {
                throw new IndexOutOfBoundsException("" + start + ", " + end);
            }

            return new String(mChars, start + mStart, end - start);
        }

        public String toString()
        {
            return new String(mChars, mStart, mLength);
        }
    }

    /**
     * Creates the Editor first if needed, so input connection calls can come before other setup.
     */
    public boolean extractText(ExtractedTextRequest request, ExtractedText outText)
    {
        createEditorIfNeeded();
        return mEditor.extractText(request, outText);
    }

    /**
     * Handles every change to the current buffer, reported by the ChangeWatcher. Outside a batch
     * edit native code gets the text and cursor at once; inside one this waits until
     * finishBatchEdit. The changed range grows in old-text coordinates, with mChangedDelta holding
     * the net length change.
     */
    public void handleTextChanged(CharSequence buffer, int start, int before, int after)
    {
        final Editor.InputMethodState ims = mEditor == null ? null : mEditor.mInputMethodState;
        if (ims == null || ims.mBatchEditNesting == 0)
        {
            updateAfterEdit();
        }

        // Mark the content as changed and widen the changed range for the next extracted text report.
        if (ims != null)
        {
            ims.mContentChanged = true;
            if (ims.mChangedStart < 0)
            {
                ims.mChangedStart = start;
                ims.mChangedEnd = start + before;
            }
            else
            {
                ims.mChangedStart = Math.min(ims.mChangedStart, start);
                // Subtracting the delta moves this change's end back into old-text coordinates.
                // Example: insert 2 characters at 5 (start 5, end 5, delta 2), then replace 3
                // characters at 10 with 1: start stays 5, end becomes max(5, 10 + 3 - 2) = 11, and
                // delta becomes 2 + (1 - 3) = 0.
                ims.mChangedEnd = Math.max(ims.mChangedEnd, start + before - ims.mChangedDelta);
            }

            ims.mChangedDelta += after - before;
        }

        // Both calls are empty hooks in this class.
        sendOnTextChanged(buffer, start, before, after);
        onTextChanged(buffer, start, before, after);
    }

    /**
     * Returns a connection only when an Editor exists, the input type is not TYPE_NULL and the
     * view is enabled; otherwise null, and the input method gets no connection.
     */
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        InputConnection ic = null;
        if (onCheckIsTextEditor() && isEnabled())
        {
            // Batch tracking and extracted-text reports need InputMethodState, so it is created
            // here the first time a connection is made.
            mEditor.createInputMethodStateIfNeeded();
            outAttrs.inputType = getInputType();

            // The editor is kept inline, with no extract view and no fullscreen mode, and with no
            // action key.
            outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
                            | EditorInfo.IME_FLAG_NO_FULLSCREEN
                            | EditorInfo.IME_ACTION_NONE;
            ic = new EditableInputConnection();
            outAttrs.initialSelStart = getSelectionStart();
            outAttrs.initialSelEnd = getSelectionEnd();
            outAttrs.initialCapsMode = 0;
        }

        return ic;
    }

    /**
     * Turns joystick motion into native calls; events from other sources go to the SurfaceView.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        if( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 )
        {

            float joystickX = event.getAxisValue(MotionEvent.AXIS_X);
            float joystickY = event.getAxisValue(MotionEvent.AXIS_Y);
            float dpadX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            float dpadY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

            // check both trigger axis
            float axisRTrigger = 0;
            // Each analog input reads its main axis and falls back to a second axis when the main
            // one is zero within FloatCompare's tolerance: right trigger from RTRIGGER then GAS,
            // left from LTRIGGER then BRAKE, right stick from RX/RY then Z/RZ.
            if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0) )
                axisRTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
            else if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_GAS), 0) )
                axisRTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);

            float axisLTrigger = 0;
            if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0) )
                axisLTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
            else if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_BRAKE), 0) )
                axisLTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);

            float axisRX = 0;
            if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_RX), 0) )
                axisRX = event.getAxisValue(MotionEvent.AXIS_RX);
            else if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_Z), 0) )
                axisRX = event.getAxisValue(MotionEvent.AXIS_Z);

            float axisRY = 0;
            if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_RY), 0) )
                axisRY = event.getAxisValue(MotionEvent.AXIS_RY);
            else if( !FloatCompare(event.getAxisValue(MotionEvent.AXIS_RZ), 0) )
                axisRY = event.getAxisValue(MotionEvent.AXIS_RZ);

            // Sticks and triggers are compared with FloatCompare's tolerance, while the d-pad hat
            // values are compared exactly.
            boolean hasLJoystickMoved = !FloatCompare(m_PrevLJoystickX, joystickX) || !FloatCompare(m_PrevLJoystickY, joystickY);
            boolean hasRJoystickMoved = !FloatCompare(m_PrevRJoystickX, axisRX) || !FloatCompare(m_PrevRJoystickY, axisRY);
            boolean hasDpadXMoved = m_PrevDpadX != dpadX;
            boolean hasDpadYMoved = m_PrevDpadY != dpadY;
            boolean hasLTriggerHasMoved = !FloatCompare(m_PrevAxisLTrigger, axisLTrigger);
            boolean hasRTriggerHasMoved = !FloatCompare(m_PrevAxisRTrigger, axisRTrigger);

            // Every group that changed is reported, in this order: sticks, then triggers, then
            // d-pad.
            if( hasLJoystickMoved || hasRJoystickMoved )
            {
                // Both sticks are sent together whenever either one moved, then saved as the new
                // baseline.
                CDAndroidNativeCalls.onJoystickEvent(joystickX, joystickY, axisRX, axisRY);

                m_PrevLJoystickX = joystickX;
                m_PrevLJoystickY = joystickY;
                m_PrevRJoystickX = axisRX;
                m_PrevRJoystickY = axisRY;
            }
            if( hasLTriggerHasMoved || hasRTriggerHasMoved )
            {
                if( hasLTriggerHasMoved )
                {
                    // Example: a left trigger at 0.5 sets JAVA_INPUT_LEFT_TRIGGER2 (0x0800);
                    // moving it down to 0.1 clears the bit again.
                    if( axisLTrigger > m_TriggerDeadZone )
                        m_ButtonState |= JAVA_INPUT_LEFT_TRIGGER2;
                    else
                        m_ButtonState &= ~JAVA_INPUT_LEFT_TRIGGER2;
                }

                if( hasRTriggerHasMoved )
                {
                    if( axisRTrigger > m_TriggerDeadZone )
                        m_ButtonState |= JAVA_INPUT_RIGHT_TRIGGER2;
                    else
                        m_ButtonState &= ~JAVA_INPUT_RIGHT_TRIGGER2;
                }

                CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);

                m_PrevAxisLTrigger = axisLTrigger;
                m_PrevAxisRTrigger = axisRTrigger;
            }
            if( hasDpadXMoved || hasDpadYMoved )
            {
                if( hasDpadXMoved )
                {
                    // A hat value of 1 sets RIGHT and clears LEFT, -1 sets LEFT and clears RIGHT,
                    // and 0 clears both; on the Y axis positive means down.
                    if (dpadX > 0.0f)
                        m_ButtonState |= JAVA_INPUT_DPAD_RIGHT;
                    else
                        m_ButtonState &= ~JAVA_INPUT_DPAD_RIGHT;

                    if (dpadX < 0.0f)
                        m_ButtonState |= JAVA_INPUT_DPAD_LEFT;
                    else
                        m_ButtonState &= ~JAVA_INPUT_DPAD_LEFT;
                }

                if( hasDpadYMoved )
                {
                    if( dpadY > 0.0f )
                        m_ButtonState |= JAVA_INPUT_DPAD_DOWN;
                    else
                        m_ButtonState &= ~JAVA_INPUT_DPAD_DOWN;

                    if( dpadY < 0.0f )
                        m_ButtonState |= JAVA_INPUT_DPAD_UP;
                    else
                        m_ButtonState &= ~JAVA_INPUT_DPAD_UP;
                }

                CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);

                m_PrevDpadX = dpadX;
                m_PrevDpadY = dpadY;
                // A d-pad change returns here, after the stick and trigger groups have already
                // been sent.
                return true;
            }

            // Joystick events with no change are reported as not handled, though they are not
            // passed to the SurfaceView either.
            return hasLJoystickMoved || hasRJoystickMoved || hasLTriggerHasMoved || hasRTriggerHasMoved;
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * Entry point for key presses, also reached from onKeyPreIme with events of any action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Up events are redirected so that one handler can receive both actions.
        if (event.getAction() == KeyEvent.ACTION_UP)
        {
            return onKeyUp(keyCode, event);
        }

        int downResult = doKeyDown(keyCode, event, null);
        // doKeyDown returns 0 when nothing took the key; 1 and -1 both count as handled here.
        if (downResult == 0)
        {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Handles repeated keys and character strings, treated as a down followed by repeated down/up
     * pairs.
     */
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        // The original event is passed as otherEvent so doKeyDown tries the listener's onKeyOther
        // first.
        KeyEvent downEvent = KeyEvent.changeAction(event, KeyEvent.ACTION_DOWN);
        int downResult = doKeyDown(keyCode, downEvent, event);
        if (downResult == 0)
        {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }

        // -1 means native code, the gamepad mapping or onKeyOther took the key, so no extra
        // down/up pairs are played.
        if (downResult == -1)
        {
            return true;
        }

        // With repeatCount 4, count starts at 3 and the loop runs twice, so with the down already
        // done the listener sees three down/up pairs.
        int count = repeatCount - 1;
        KeyEvent upEvent = KeyEvent.changeAction(event, KeyEvent.ACTION_UP);
        if (downResult == 1)
        {
            mEditor.mKeyListener.onKeyUp(this, (Editable)mText, keyCode, upEvent);
            while (--count > 0)
            {
                mEditor.mKeyListener.onKeyDown(this, (Editable)mText, keyCode, downEvent);
                mEditor.mKeyListener.onKeyUp(this, (Editable)mText, keyCode, upEvent);
            }
        }

        return true;
    }

    /**
     * Handles key releases: gamepad buttons clear their bits, DPAD_CENTER goes straight to the
     * SurfaceView, enter goes to native code, and other keys go to the key listener and then the
     * SurfaceView.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // A disabled view passes releases on untouched, so no button bit is cleared and nothing
        // reaches native code.
        if (!isEnabled())
        {
            return super.onKeyUp(keyCode, event);
        }

        // Down events are sent back to onKeyDown, the reverse of the redirect there.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            return onKeyDown(keyCode, event);
        }

        // Only the ACTION_UP branch can run past the redirect above; it clears the released
        // button's bit and sends the new mask.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                int gamepadButtonCode = getGamepadButtonCode(keyCode);
                if (gamepadButtonCode != -1)
                {
                    m_ButtonState |= gamepadButtonCode;
                    CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
                    return true;
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_UP)
            {
                int gamepadButtonCode = getGamepadButtonCode(keyCode);
                if (gamepadButtonCode != -1)
                {
                    m_ButtonState &= ~gamepadButtonCode;
                    CDAndroidNativeCalls.onGamepadButtonEvent(m_ButtonState);
                    return true;
                }
            }
        }

        switch (keyCode)
        {
            // DPAD_CENTER from a gamepad source is already mapped to the A bit above; from other
            // sources it goes to the SurfaceView.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return super.onKeyUp(keyCode, event);
            // Enter reaches native code only on release; its press goes through doKeyDown to the
            // key listener.
            case KeyEvent.KEYCODE_ENTER:  // enter key
                return sendKeyUpToCD(keyCode, event);
            default:
            {
 
            }
        }

        // The key listener gets the release for keys such as shift and alt, whose meta state it
        // tracks in the buffer.
        if (mEditor != null && mEditor.mKeyListener != null)
        {
            if (mEditor.mKeyListener.onKeyUp(this, (Editable)mText, keyCode, event))
            {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /* onKeyPreIme(int keyCode, KeyEvent keyEvent)
     *
     * Routes every key through onKeyDown before the input method handles it.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent)
    {
        // Returning true here ends dispatch before the input method sees the key; returning false
        // lets it continue.
        return onKeyDown(keyCode, keyEvent);
    }

    /**
     * Private commands from the input method are all ignored and reported as not handled.
     */
    public boolean onPrivateIMECommand(String action, Bundle data)
    {
        return false;
    }

    /**
     * Lets the game be told about a back press that the device may not deliver as a key event
     * itself.
     */
    public void sendFakeBackEvent()
    {
        // Sends a back key to the game unless the device has already delivered back key events itself.
        if (!m_bDeviceCanSendBackKeyEvents)
        {
            // Built with only action and key code, so native code sees the event with its default
            // fields and no unicode character.
            sendKeyDownToCD(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            m_bSentFakeBackEvent = true;
        }
        else
        {
            // When real back keys have arrived, nothing is sent; the device flag is cleared and
            // the fake mark set.
            m_bDeviceCanSendBackKeyEvents = false;

            m_bSentFakeBackEvent = true;
        }
    }

    /**
     * Stores the input method's monitor request so reportExtractedText can push later changes to
     * it. The Editor must exist, since mEditor is used without a null check.
     */
    public void setExtracting(ExtractedTextRequest req)
    {
        if (mEditor.mInputMethodState != null)
        {
            mEditor.mInputMethodState.mExtractedTextRequest = req;
        }

        mEditor.hideControllers();
    }

    /**
     * Requests a new layout and redraw; the line count itself is not stored by this view.
     */
    public void setLines(int lines)
    {
        requestLayout();
        invalidate();
    }

    public void setMaxLines(int maxlines)
    {
        requestLayout();
        invalidate();
    }

    public void setSelected(boolean selected)
    {
        boolean wasSelected = isSelected();
        super.setSelected(selected);
    }

    public void setSingleLine(boolean singleLine)
    {
        setInputTypeSingleLine(singleLine);
        applySingleLine(singleLine, true);
    }

    /**
     * Public setter that reports the new text as replacing nothing (oldLength 0), then clears any
     * chars held by mCharWrapper.
     */
    public void setText(CharSequence text)
    {
        setText(text, 0);

        if (mCharWrapper != null)
        {
            mCharWrapper.mChars = null;
        }
    }

    /**
     * Span callback from the ChangeWatcher. Moves of the selection spans become onSelectionChanged
     * calls to native code, and ParcelableSpan moves widen the changed range, or mark content as
     * changed, for the next extracted-text report. -1 positions mean the span had no old or no new
     * place.
     */
    public void spanChange(Spanned text, Object what, int oldStart, int newStart, int oldEnd, int newEnd)
    {
        final Editor.InputMethodState ims = mEditor == null ? null : mEditor.mInputMethodState;
        boolean selectionChanged = false;
        int selectionStart = -1;
        int selectionEnd = -1;

        // Selection spans are points, so the new start of SELECTION_END is the new selection end.
        if (what == Selection.SELECTION_END)
        {
            selectionChanged = true;
            selectionEnd = newStart;
        }
        else if (what == Selection.SELECTION_START)
        {
            selectionChanged = true;
            selectionStart = newStart;
            // A newly added SELECTION_START reads the end from the text; for a moved start, the
            // end is read below from the text.
            selectionEnd = (oldStart < 0 && newStart >= 0) ? Selection.getSelectionEnd(text) : -1;
        }

        // SPAN_INTERMEDIATE marks one step of a multi-step selection update, so only the final,
        // non-intermediate step is reported.
        if (selectionChanged && (text.getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) == 0)
        {
            if (selectionStart < 0)
                selectionStart = Selection.getSelectionStart(text);

            if (selectionEnd < 0)
                selectionEnd = Selection.getSelectionEnd(text);

            onSelectionChanged(selectionStart, selectionEnd);
        }

        // Parcelable spans carry styling the input method can see, so their changes count as
        // content changes for extracted text.
        if (what instanceof ParcelableSpan)
        {
            if (ims != null && ims.mExtractedTextRequest != null)
            {
                // Inside a batch, mChangedStart is lowered to cover the span's old and new
                // positions instead of flagging the whole content.
                if (ims.mBatchEditNesting != 0)
                {
                    if (oldStart >= 0)
                    {
                        if (ims.mChangedStart > oldStart)
                             ims.mChangedStart = oldStart;

                        if (ims.mChangedStart > oldEnd)
                            ims.mChangedStart = oldEnd;
                    }

                    if (newStart >= 0)
                    {
                        if (ims.mChangedStart > newStart)
                                ims.mChangedStart = newStart;

                        if (ims.mChangedStart > newEnd)
                                ims.mChangedStart = newEnd;
                    }
                }
                else
                {
                    // Outside a batch, the content is only flagged; the range is left for
                    // reportExtractedText to handle.
                    ims.mContentChanged = true;
                }
            }
        }
    }

    /**
     * Replaces the text and puts the cursor at newPos, clamped to the buffer. For example, "abc"
     * with newPos 7 puts the cursor at 3, and -2 puts it at 0.
     */
    public void updateTextAndSelection(String newText, int newPos)
    {
        setText(newText);
        if (mText instanceof Spannable)
        {
            if (newPos < 0)
                newPos = 0;
            else if (newPos > mText.length())
                newPos = mText.length();

            Selection.setSelection((Spannable)mText, newPos);
        }
    }

    /**
     * Builds a new buffer from text and makes it current. A null text becomes empty. With a key
     * listener the buffer is Editable and the input method is restarted, so it drops state that
     * belonged to the old buffer.
     */
    private void setText(CharSequence text, int oldLength)
    {
        if (text == null)
        {
            text = "";
        }

        Spannable s;
        if (getKeyListener() != null)
        {
            createEditorIfNeeded();
            s = mEditableFactory.newEditable(text);

            final InputMethodManager imm = getIMM();
            if (imm != null)
            {
                imm.restartInput(this);
            }
        }
        else
        {
            s = mSpannableFactory.newSpannable(text);
        }

        mText = s;
        int len = s.length();

        // A Spanned argument can bring ChangeWatcher spans with it into the new buffer, so they
        // are removed first to leave exactly one watcher.
        ChangeWatcher[] watchers = s.getSpans(0, s.length(), ChangeWatcher.class);
        for (int i = 0; i < watchers.length; i++)
        {
            s.removeSpan(watchers[i]);
        }

        // mText is already the new buffer here, so watcher callbacks from this point on read the
        // right text.
        if (mChangeWatcher == null)
            mChangeWatcher = new ChangeWatcher();

        // INCLUSIVE_INCLUSIVE keeps the watcher covering the whole buffer as text is inserted at
        // either end.
        s.setSpan(mChangeWatcher, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE | (CHANGE_WATCHER_PRIORITY << Spanned.SPAN_PRIORITY_SHIFT));

        // Adds the key listener and the SpanController as spans, so selection moves in this buffer
        // reach the input method.
        if (mEditor != null)
            mEditor.addSpanWatchers(s);

        // The whole new text is reported as inserted at 0, with oldLength as the count of replaced
        // characters.
        sendOnTextChanged(s, 0, oldLength, len);
        onTextChanged(s, 0, oldLength, len);
    }

    /**
     * Treats two floats as equal when they differ by no more than 0.00001; for example 0.300001
     * and 0.3 compare equal.
     */
    private boolean FloatCompare(float a, float b)
    {
        float epsilon = 0.00001f;
        float diff = a - b;
        if( diff < 0 )
            diff *= -1.0f;

        if( diff <= epsilon )
            return true;

        return false;
    }

    /**
     * Maps a key code to its bit in m_ButtonState, or -1 when the key is not a gamepad button.
     */
    private int getGamepadButtonCode(int aKeyCode)
    {
        int gamepadButtonCode = -1;
        switch( aKeyCode )
        {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_A:
            // The letter keys A, B, X and Y map to the same bits as the gamepad face buttons, and
            // DPAD_CENTER counts as A.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                gamepadButtonCode = JAVA_INPUT_A;
                break;

            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_B:
                gamepadButtonCode = JAVA_INPUT_B;
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_X:
                gamepadButtonCode = JAVA_INPUT_X;
                break;

            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_Y:
                gamepadButtonCode = JAVA_INPUT_Y;
                break;

            case KeyEvent.KEYCODE_BUTTON_START:
                gamepadButtonCode = JAVA_INPUT_START;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
                gamepadButtonCode = JAVA_INPUT_LEFT_TRIGGER;
                break;

            case KeyEvent.KEYCODE_BUTTON_R1:
                gamepadButtonCode = JAVA_INPUT_RIGHT_TRIGGER;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                gamepadButtonCode = JAVA_INPUT_DPAD_UP;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                gamepadButtonCode = JAVA_INPUT_DPAD_DOWN;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                gamepadButtonCode = JAVA_INPUT_DPAD_LEFT;
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                gamepadButtonCode = JAVA_INPUT_DPAD_RIGHT;
                break;

            // L2 and R2 keys use the same bits as the analog triggers in onGenericMotionEvent, so
            // either source can set or clear them.
            case KeyEvent.KEYCODE_BUTTON_L2:
                gamepadButtonCode = JAVA_INPUT_LEFT_TRIGGER2;
                break;

            case KeyEvent.KEYCODE_BUTTON_R2:
                gamepadButtonCode = JAVA_INPUT_RIGHT_TRIGGER2;
                break;
        }

        return gamepadButtonCode;
    }

    /**
     * True only when the class is text and the multi-line flag is set; for example 0x20001 gives
     * true, while a number class with the multi-line flag, 0x20002, gives false.
     */
    private static boolean isMultilineInputType(int type)
    {
        return (type & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE)) == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    public void sendAfterTextChanged(Editable text)
    {
    }

    /**
     * Before a change, spell-check spans overlapping the replaced characters are removed, so they
     * do not stay over text being rewritten.
     */
    private void sendBeforeTextChanged(CharSequence text, int start, int before, int after)
    {
        removeIntersectingNonAdjacentSpans(start, start + before, SpellCheckSpan.class);
    }

    public void sendOnTextChanged(CharSequence text, int start, int before, int after)
    {

    }

    /**
     * The framework only asks onCreateInputConnection for a connection when this returns true.
     */
    @Override
    public boolean onCheckIsTextEditor()
    {
        return mEditor != null && mInputType != EditorInfo.TYPE_NULL;
    }

    public void onBeginBatchEdit()
    {
    }

    /**
     * Forwards to the Editor; each call must be matched by endBatchEdit so the nesting count
     * returns to 0 and the batch's updates are sent.
     */
    public void beginBatchEdit()
    {
        if (mEditor != null)
            mEditor.beginBatchEdit();
    }

    public void onEndBatchEdit()
    {
    }

    public void endBatchEdit()
    {
        if (mEditor != null)
            mEditor.endBatchEdit();
    }

    /**
     * Null when the buffer is not Editable, which leaves the input connection nothing to edit.
     */
    public Editable getEditableText()
    {
        return (mText instanceof Editable) ? (Editable)mText : null;
    }

    public int getIMEFlags()
    {
        return mIMEOptions;
    }

    /**
     * Looked up through the stored activity on each call.
     */
    public InputMethodManager getIMM()
    {
        return (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public int getInputType()
    {
        return mInputType;
    }

    /**
     * setText reads this to decide whether the buffer is made Editable.
     */
    public final KeyListener getKeyListener()
    {
        return mEditor == null ? null : mEditor.mKeyListener;
    }

    /**
     * Both selection getters return -1 when the buffer has no selection.
     */
    public int getSelectionEnd()
    {
        return Selection.getSelectionEnd(getText());
    }

    public int getSelectionStart()
    {
        return Selection.getSelectionStart(getText());
    }

    public CharSequence getText()
    {
        return mText;
    }

    public boolean isSingleLine()
    {
        return mSingleLine;
    }

    /**
     * Sends the full text with the new selection start as the cursor to native code.
     */
    public void onSelectionChanged(int selStart, int selEnd)
    {
        sendTextAndCursorToCD(mText.toString(), selStart);
    }

    public void onTextChanged(CharSequence text, int start, int before, int after)
    {
    }

    public void setIMEFlags(int flags)
    {
        mIMEOptions = flags;
    }

    public void setInputType(int type)
    {
        mInputType = type;
    }

    /**
     * Sends the current text and selection start to native code; called outside batches by
     * handleTextChanged and at the end of a batch by finishBatchEdit.
     */
    public void updateAfterEdit()
    {
        sendTextAndCursorToCD(mText.toString(), Selection.getSelectionStart(mText));
    }

    /**
     * Callback type held by Editor.InputContentType.
     */
    public interface OnEditorActionListener
    {
        boolean onEditorAction(CDSurfaceView view, int actionCode, KeyEvent event);
    }

    /**
     * Parcelable span placed by the spell-check path; sendBeforeTextChanged removes it from text
     * about to be replaced.
     */
    public class SpellCheckSpan implements ParcelableSpan
    {
        private boolean mSpellCheckInProgress;

        private SpellCheckSpan()
        {
        }

        public int describeContents()
        {
            return 0;
        }

        public int getSpanTypeId()
        {
            return SPELL_CHECK_SPAN;
        }

        /**
         * Writes one int: 1 when a check is in progress, 0 otherwise.
         */
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(mSpellCheckInProgress ? 1 : 0);
        }

        // The framework's own (hidden) span members, which the full android-all jar declares.
        public int getSpanTypeIdInternal()
        {
            return getSpanTypeId();
        }

        public void writeToParcelInternal(Parcel dest, int flags)
        {
            writeToParcel(dest, flags);
        }
    }

    /**
     * Input connection over the view's Editable; the true argument makes BaseInputConnection treat
     * the view as a full editor and edit getEditable directly. Its own nesting count keeps begin
     * and end calls from the input method paired before they reach the view's Editor.
     */
    public class EditableInputConnection extends BaseInputConnection
    {
        private final String TAG = EditableInputConnection.class.getSimpleName();
        /**
         * Per-connection batch depth; endBatchEdit refuses at 0, so an extra end from the input
         * method cannot push the Editor's count below its begins.
         */
        private int mBatchEditNesting;

        public EditableInputConnection()
        {
            super(CDSurfaceView.this, true);
        }

        public boolean beginBatchEdit()
        {
            synchronized (this)
            {
                // begin is accepted whenever the count is non-negative.
                if (mBatchEditNesting >= 0)
                {
                    CDSurfaceView.this.beginBatchEdit();
                    mBatchEditNesting++;
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false without an editable buffer; otherwise clears the given meta states through
         * the key listener and returns true.
         */
        public boolean clearMetaKeyStates(int states)
        {
            final Editable content = getEditable();
            if (content == null)
                return false;

            KeyListener kl = getKeyListener();
            if (kl != null)
            {
                // A key listener without clearMetaKeyState throws AbstractMethodError, which is
                // ignored so the call still reports true.
                try
                {
                    kl.clearMetaKeyState(CDSurfaceView.this, content, states);
                }
                catch (AbstractMethodError e)
                { }
            }
            return true;
        }

        public boolean commitText(CharSequence text, int newCursorPosition)
        {
            return super.commitText(text, newCursorPosition);
        }

        public boolean endBatchEdit()
        {
            synchronized (this)
            {
                if (mBatchEditNesting > 0)
                {
                    CDSurfaceView.this.endBatchEdit();
                    mBatchEditNesting--;
                    return true;
                }
            }
            return false;
        }

        public Editable getEditable()
        {
            return CDSurfaceView.this.getEditableText();
        }

        /**
         * Fills a new ExtractedText from the view's text, or returns null when the view has none.
         */
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
        {
            ExtractedText et = new ExtractedText();

            if (CDSurfaceView.this.extractText(request, et))
            {
                // With GET_EXTRACTED_TEXT_MONITOR the request is stored so later changes are
                // pushed through reportExtractedText.
                if ((flags & GET_EXTRACTED_TEXT_MONITOR) != 0)
                {
                    CDSurfaceView.this.setExtracting(request);
                }
                return et;
            }

            return null;
        }

        /**
         * An empty batch: when it is the outermost one, ending it still runs finishBatchEdit,
         * which sends the selection to the input method.
         */
        public boolean performContextMenuAction(int id)
        {
            CDSurfaceView.this.beginBatchEdit();
            CDSurfaceView.this.endBatchEdit();
            return true;
        }

        /**
         * Editor actions are reported as handled but do nothing here.
         */
        public boolean performEditorAction(int actionCode)
        {
            return true;
        }

        /**
         * Passes the command to onPrivateIMECommand and reports success whatever that returns.
         */
        public boolean performPrivateCommand(String action, Bundle data)
        {
            CDSurfaceView.this.onPrivateIMECommand(action, data);
            return true;
        }
    }

    /**
     * Holds the key listener, the input method state created with the first input connection, and
     * the span watcher that reports selection moves.
     */
    public class Editor
    {
        /**
         * Markers stored in mChangedStart and passed as extraction offsets: UNKNOWN asks for the
         * whole text, NOTHING asks for no text, only the selection.
         */
        public static final int EXTRACT_NOTHING = -2;
        public static final int EXTRACT_UNKNOWN = -1;

        /**
         * Set by beginBatchEdit and cleared by endBatchEdit at any nesting level.
         */
        public boolean mInBatchEditControllers;
        /**
         * Attached as a span by addSpanWatchers and used for key events in doKeyDown, onKeyUp and
         * onKeyMultiple.
         */
        public KeyListener mKeyListener;
        public InputContentType mInputContentType;
        public InputMethodState mInputMethodState;
        public SpanController mSpanController;

        private Editor()
        {
        }

        public class InputContentType
        {
            public int imeOptions;
            public String privateImeOptions;
            public Bundle extras;
            public OnEditorActionListener onEditorActionListener;
            public CharSequence imeActionLabel;
            public int imeActionId;
            public boolean enterDown;

            private InputContentType()
            {
                imeOptions = 0;
            }
        }

        /**
         * Batch and extracted-text state for one input method session, shared by the batch
         * methods, handleTextChanged, spanChange and reportExtractedText.
         */
        public class InputMethodState
        {
            public ExtractedTextRequest mExtractedTextRequest;
            public final ExtractedText mExtractedText;
            /**
             * Depth of batch edits; 0 means changes are sent as they happen.
             */
            public int mBatchEditNesting;
            public boolean mCursorChanged;
            public boolean mSelectionModeChanged;
            public boolean mContentChanged;
            /**
             * Changed range in old-text coordinates, with mChangedDelta the net change in length
             * since the batch began; a negative start means no range is known.
             */
            public int mChangedStart;
            public int mChangedEnd;
            public int mChangedDelta;
            public float mTmpOffset[];

            private InputMethodState()
            {
                mExtractedText = new ExtractedText();
                mTmpOffset = new float[2];
            }
        }

        /**
         * Passing EXTRACT_UNKNOWN for all offsets extracts the whole text.
         */
        public boolean extractText(ExtractedTextRequest request, ExtractedText outText)
        {
            return extractTextInternal(request, EXTRACT_UNKNOWN, EXTRACT_UNKNOWN, EXTRACT_UNKNOWN, outText);
        }

        /**
         * Fills outText with the text, or part of it, plus the selection, and returns false only
         * when the view has no text. partialStartOffset and partialEndOffset arrive in old-text
         * coordinates and delta is the change in length since then.
         */
        private boolean extractTextInternal(ExtractedTextRequest request, int partialStartOffset, int partialEndOffset, int delta, ExtractedText outText)
        {
            final CharSequence content = CDSurfaceView.this.getText();
            if (content != null)
            {
                // A negative start gives the whole text, with -1 partial offsets telling the input
                // method to replace everything.
                if (partialStartOffset != EXTRACT_NOTHING)
                {
                    final int N = content.length();
                    int end = N;
                    if (partialStartOffset < 0)
                    {
                        outText.partialEndOffset = -1;
                        partialStartOffset = 0;
                        outText.partialStartOffset = -1;
                    }
                    else
                    {
                        // Now use the delta to determine the actual amount of text
                        // we need.
                        partialEndOffset += delta;
                        // Adjust offsets to ensure we contain full spans.
                        if (content instanceof Spanned)
                        {
                            // Example: change start 5, end 5, delta 2 (two characters inserted).
                            // The end becomes 7, the text sent is characters 5 to 7 of the new
                            // buffer, and the reported partial end goes back to 5 in old
                            // coordinates.
                            Spanned spanned = (Spanned)content;
                            Object[] spans = spanned.getSpans(partialStartOffset, partialEndOffset, ParcelableSpan.class);
                            int i = spans.length;
                            while (i > 0)
                            {
                                i--;
                                int j = spanned.getSpanStart(spans[i]);
                                if (j < partialStartOffset)
                                {
                                    partialStartOffset = j;
                                }

                                j = spanned.getSpanEnd(spans[i]);
                                if (j > partialEndOffset)
                                {
                                    partialEndOffset = j;
                                }
                            }
                        }

                        // The partial offsets are reported in old-text coordinates, before
                        // clamping, while the slice itself is clamped to the current length N.
                        outText.partialStartOffset = partialStartOffset;
                        outText.partialEndOffset = partialEndOffset - delta;

                        if (partialStartOffset > N)
                            partialStartOffset = N;
                        else if (partialStartOffset < 0)
                            partialStartOffset = 0;

                        if (partialEndOffset > N)
                            end = N;
                        else if (partialEndOffset < 0)
                            end = 0;
                        else
                            end = partialEndOffset;
                    }

                    // Styled text keeps its spans through subSequence; otherwise a plain String is
                    // sent.
                    if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0)
                    {
                        outText.text = content.subSequence(partialStartOffset, end);
                    }
                    else
                    {
                        outText.text = TextUtils.substring(content, partialStartOffset, end);
                    }
                }
                else
                {
                    // EXTRACT_NOTHING sends an empty replacement at 0 to 0, so the input method
                    // only gets the selection below.
                    outText.partialStartOffset = 0;
                    outText.partialEndOffset = 0;
                    outText.text = "";
                }

                // Flags and selection are filled for every request, partial or not.
                outText.flags = 0;
                if (CDSurfaceView.this.isSingleLine())
                    outText.flags |= ExtractedText.FLAG_SINGLE_LINE;
    
                outText.startOffset = 0;
                outText.selectionStart = CDSurfaceView.this.getSelectionStart();
                outText.selectionEnd = CDSurfaceView.this.getSelectionEnd();

                return true;
            }
            return false;
        }

        /**
         * Tells the input method the selection and composing range, but only outside a batch;
         * finishBatchEdit calls it again once the outermost batch ends.
         */
        private void sendUpdateSelection()
        {
            if (mInputMethodState != null && mInputMethodState.mBatchEditNesting <= 0)
            {
                final InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    final int selectionStart = CDSurfaceView.this.getSelectionStart();
                    final int selectionEnd = CDSurfaceView.this.getSelectionEnd();
                    int candStart = -1;
                    int candEnd = -1;

                    // The composing range stays -1 to -1 when the buffer is not Spannable or has
                    // no composing span.
                    if (CDSurfaceView.this.getText() instanceof Spannable)
                    {
                        final Spannable sp = (Spannable)CDSurfaceView.this.getText();
                        candStart = BaseInputConnection.getComposingSpanStart(sp);
                        candEnd = BaseInputConnection.getComposingSpanEnd(sp);
                    }

                    imm.updateSelection(CDSurfaceView.this, selectionStart, selectionEnd, candStart, candEnd);
                }
            }
        }

        /**
         * Attaches the key listener, when set, and the SpanController across the whole buffer; the
         * controller is created once and reused for later buffers.
         */
        public void addSpanWatchers(Spannable text)
        {
            int textLength = text.length();

            if (mKeyListener != null)
            {
                text.setSpan(mKeyListener, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // INCLUSIVE_INCLUSIVE spans stretch with text inserted at either end, so the watchers
            // keep covering the whole buffer.
            if (mSpanController == null)
                mSpanController = new SpanController();

            text.setSpan(mSpanController, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        /**
         * Increments the nesting count; only the outermost begin resets the cursor flag, the delta
         * and the changed range.
         */
        public void beginBatchEdit()
        {
            mInBatchEditControllers = true;
            final InputMethodState ims = mInputMethodState;
            if (ims != null)
            {
                int nesting = ++ims.mBatchEditNesting;
                // Content flagged as changed but not yet reported makes the range the whole text,
                // so the next report cannot miss part of it.
                if (nesting == 1)
                {
                    ims.mCursorChanged = false;
                    ims.mChangedDelta = 0;
                    if (ims.mContentChanged)
                    {
                        // We had previously tried to send this state, but failed, so
                        // don't allow any roll back.
                        ims.mChangedStart = 0;
                        ims.mChangedEnd = CDSurfaceView.this.getText().length();
                    }
                    else
                    {
                        ims.mChangedStart = EXTRACT_UNKNOWN;
                        ims.mChangedEnd = EXTRACT_UNKNOWN;
                        ims.mContentChanged = false;
                    }
                    CDSurfaceView.this.onBeginBatchEdit();
                }
            }
        }

        /**
         * Created once per Editor and kept across input connections.
         */
        public void createInputMethodStateIfNeeded()
        {
            if (mInputMethodState == null)
                mInputMethodState = new InputMethodState();
        }

        /**
         * Decrements the nesting count and finishes the batch when it reaches 0; with no
         * InputMethodState nothing is counted.
         */
        public void endBatchEdit()
        {
            mInBatchEditControllers = false;
            final InputMethodState ims = mInputMethodState;
            if (ims != null)
            {
                final int nesting = --ims.mBatchEditNesting;
                if (nesting == 0)
                {
                    finishBatchEdit(ims);
                }
            }
        }

        /**
         * Runs when the outermost batch ends: native code and the extracted text are updated only
         * if content or selection mode changed, while the selection is always sent.
         */
        public void finishBatchEdit(final InputMethodState ims)
        {
            CDSurfaceView.this.onEndBatchEdit();
            if (ims.mContentChanged || ims.mSelectionModeChanged)
            {
                CDSurfaceView.this.updateAfterEdit();
                reportExtractedText();
            }

            sendUpdateSelection();
        }

        private void hideSpanControllers()
        {
        }

        public void hideControllers()
        {
            hideSpanControllers();
        }

        /**
         * Sends the changed text to the input method when a monitor request is stored, returning
         * true only if it was sent. Both change flags are cleared first, whether or not a report
         * follows.
         */
        public boolean reportExtractedText()
        {
            final Editor.InputMethodState ims = mInputMethodState;
            if (ims == null)
                return false;

            final boolean contentChanged = ims.mContentChanged;
            if (contentChanged || ims.mSelectionModeChanged)
            {
                ims.mContentChanged = false;
                ims.mSelectionModeChanged = false;
                final ExtractedTextRequest req = ims.mExtractedTextRequest;
                if (req != null)
                {
                    InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        // A selection-only change with no known range extracts nothing, so only
                        // the selection is sent.
                        if (ims.mChangedStart < 0 && !contentChanged)
                        {
                            ims.mChangedStart = EXTRACT_NOTHING;
                        }

                        // After a successful send the range and delta return to their unknown
                        // state for the next batch.
                        if (extractTextInternal(req, ims.mChangedStart, ims.mChangedEnd, ims.mChangedDelta, ims.mExtractedText))
                        {
                            imm.updateExtractedText(CDSurfaceView.this, req.token, ims.mExtractedText);
                            ims.mChangedStart = EXTRACT_UNKNOWN;
                            ims.mChangedEnd = EXTRACT_UNKNOWN;
                            ims.mChangedDelta = 0;
                            ims.mContentChanged = false;
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Watches the buffer's selection spans and tells the input method about each final
         * selection move, add or removal.
         */
        public class SpanController implements SpanWatcher
        {
            /**
             * True for SELECTION_START or SELECTION_END when the span is not marked
             * SPAN_INTERMEDIATE, so each step of a multi-step update is skipped until the last.
             */
            private boolean isNonIntermediateSelectionSpan(final Spannable text, final Object span)
            {
                return (Selection.SELECTION_START == span || Selection.SELECTION_END == span) && ((text.getSpanFlags(span) & Spannable.SPAN_INTERMEDIATE) == 0);
            }

            public void onSpanAdded(Spannable text, Object span, int start, int end)
            {
                if (isNonIntermediateSelectionSpan(text, span))
                {
                    sendUpdateSelection();
                }
            }

            public void onSpanChanged(Spannable text, Object span, int previousStart, int previousEnd, int newStart, int newEnd)
            {
                if (isNonIntermediateSelectionSpan(text, span))
                {
                    sendUpdateSelection();
                }
            }

            public void onSpanRemoved(Spannable text, Object span, int start, int end)
            {
                if (isNonIntermediateSelectionSpan(text, span))
                {
                    sendUpdateSelection();
                }
            }
        }
    }
}
