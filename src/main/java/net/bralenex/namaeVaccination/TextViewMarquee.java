package net.bralenex.namaeVaccination;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * お知らせ表示用のTextView。
 * A marquee only runs on a focused TextView, so this one always reports itself focused and its
 * text keeps scrolling without taking the focus from other views.
 */
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context) {
        super(context);
    }

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMarquee(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 常にフォーカスありとしてマーキーを流す
    @Override
    public boolean isFocused() {
        return true;
    }
}
