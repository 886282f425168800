/*
 * Maps MIDP key codes to directions, fire, digits and soft keys, and keeps a static bitmask of
 * held keys. init stores the canvas used by getGameAction and sets the soft-key codes to -6 and
 * -7. pressKey sets bits and records in keyChange which bits flipped, and releaseKey clears them.
 * Bits 0-4 are up, down, left, right and fire, bits 5-14 are digits 0-9, and bits 15-18 are '*',
 * '#', the left soft key and the right soft key.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {

	private static Canvas canvas;
	/**
	 * Before init, these defaults are compared against raw key codes in isLeftSoftKey and
	 * isRightSoftKey.
	 */
	private static int leftSoftKey = 1000;
	private static int rightSoftKey = 2000;
	static int keyState;
	static int keyChange;

	// 初始化游戏按键，针对各个手机
    static void init(Canvas c) {
        if(c == null) {
            throw new IllegalArgumentException("n");
        }
        canvas = c;
        c.getKeyCode(Canvas.UP);
        canvas.getKeyCode(Canvas.DOWN);
        canvas.getKeyCode(Canvas.LEFT);
        canvas.getKeyCode(Canvas.RIGHT);
        canvas.getKeyCode(Canvas.FIRE);
        leftSoftKey = -6;
        rightSoftKey = -7;
    }

    static final boolean isUp(int key) {
    	if (key == 0) return false;
		// Codes of 1000 or more skip getGameAction, and the number-pad digit is accepted as a
		// fallback.
		if (key < 1000)
			if (canvas.getGameAction(key) == Canvas.UP)
				return true;
		if (key == '2')
			return true;
		return false;
    }

    static final boolean isDown(int key) {
    	if (key == 0) return false;
		if (key < 1000)
			if (canvas.getGameAction(key) == Canvas.DOWN)
				return true;
		if (key == '8')
			return true;
		return false;
    }

    static final boolean isLeft(int key) {
    	if (key == 0) return false;
		if (key < 1000)
			if (canvas.getGameAction(key) == Canvas.LEFT)
				return true;
		if (key == '4') return true;
		return false;
    }

    static final boolean isRight(int key) {
    	if (key == 0) return false;
		if (key < 1000)
			if (canvas.getGameAction(key) == Canvas.RIGHT)
				return true;
		if (key == '6') return true;
		return false;
    }

    static final boolean isFire(int key) {
		if (key == 0)
			return false;
		if (key == '5')
			return true;
		if (key < 1000)
			if (canvas.getGameAction(key) == Canvas.FIRE)
				return true;
		return false;
	}

    static final boolean isLeftSoftKey(int key) {
    	if (key == 0) return false;
    	if (key == leftSoftKey) return true;
    	return false;
    }

    static final boolean isRightSoftKey(int key) {
    	if (key == 0) return false;
    	if (key == rightSoftKey) return true;
    	return false;
    }
	/**
	 * Only the first match in the order fire, left, right, up, down sets a direction bit, and a
	 * digit also sets its own bit. For example, '8' can set both down and bit 13.
	 */
	static int pressKey(int key) {
		int oldState = keyState;
		if (isFire(key)) {
			keyState |= 1<<4;
		} else if (isLeft(key)) {
			keyState |= 1<<2;
		} else if (isRight(key)) {
			keyState |= 1<<3;
		} else if (isUp(key)) {
			keyState |= 1<<0;
		} else if (isDown(key)) {
			keyState |= 1<<1;
		}
		if (key >= '0' && key <= '9') {
			keyState |= 1<< (key-'0'+5);
		} else if (key == '*') {
			keyState |= 1<<15;
		} else if (key == '#') {
			keyState |= 1<<16;
		} else if(isLeftSoftKey(key)){
            keyState |= 1<<17;			
		} else if(isRightSoftKey(key)){
            keyState |= 1<<18;
        }
		// XOR leaves the bits this press turned on, e.g. pressing fire from state 1 gives
		// keyChange 16.
		keyChange = oldState ^ keyState;
		return keyState;
	}
	
	/**
	 * Clears the same bits pressKey would set, but keyChange is left unchanged.
	 */
	static int releaseKey(int key) {
		if (isFire(key)) {
			keyState &= ~(1<<4);
		} else if (isLeft(key)) {
			keyState &= ~(1<<2);
		} else if (isRight(key)) {
			keyState &= ~(1<<3);
		} else if (isUp(key)) {
			keyState &= ~(1<<0);
		} else if (isDown(key)) {
			keyState &= ~(1<<1);
		}
		if (key >= '0' && key <= '9') {
			keyState &= ~(1<< (key-'0'+5));
		} else if (key == '*') {
			keyState &= ~(1<<15);
		} else if (key == '#') {
			keyState &= ~(1<<16);
		} else if(isLeftSoftKey(key)){
            keyState &= ~(1<<17);			
		} else if(isRightSoftKey(key)){
            keyState &= ~(1<<18);
        }
		return keyState;
	}
}
