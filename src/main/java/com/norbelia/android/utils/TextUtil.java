/*
 * Turns text into styled or drawn output. Matches of @name followed by a colon, a full-width colon
 * or whitespace, and matches of #tag#, become colored or clickable spans; editLight instead
 * replaces each @name match with a bitmap drawn by getImage. The class also trims paths and markup
 * strings, shortens a TextView after layout, draws text above a resource image, and starts a scale
 * animation. light and lightTag pass one SpannableString from matchUser into matchTag, so a single
 * result carries both user and tag spans. The font helpers supply the measurements that getImage
 * and appendTextToPicture use to lay out text.
 */
package com.norbelia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.norbelia.android.R;
import com.norbelia.android.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * Log tag passed to Logger when building a span fails.
     */
    private final static String TAG = TextUtil.class.getSimpleName();

    /**
     * 给关键字添加颜色
     *
     * @param content
     * @return
     */
    public static Spanned highLight(String content) {
        // A match starts at @, takes one or more characters that are neither whitespace nor either
        // colon, and ends with one colon or whitespace character; in "hi @amy: ok" the match is
        // "@amy:".
        Pattern patternTopic = Pattern.compile("@[^\\s:：]+[:：\\s]");
        Matcher matcherTopic = patternTopic.matcher(content);

        while (matcherTopic.find()) {
            String group = matcherTopic.group();
            // replace wraps every occurrence of the matched text, not only the one found here. The
            // matcher keeps scanning the original string it was created on, so later matches are
            // still found at their original offsets.
            content = content.replace(group, "<font color=Navy>" + group + "</font>");
        }
        // The wrapped matches come back as Navy-colored text; any other markup already in content
        // is also parsed as HTML.
        return Html.fromHtml(content);

    }

    /**
     * 给关键字添加颜色
     *
     * @param content
     * @return

     */
    public static SpannableString editLight(CharSequence content, Context context) {
        // Spans are set on this copy, so the caller's CharSequence is left as it was.
        SpannableString span = new SpannableString(content);
        Pattern pattern = Pattern.compile("@[^\\s:：]+[:：\\s]");
        Matcher matcher = pattern.matcher(span);
        try {
            while (matcher.find()) {
                // Each match, including the @ and the separator, is drawn as a bitmap 20 dp high
                // with 14 sp text in base_color. getImage sizes the bitmap's width from the text,
                // so the 0 passed as width has no effect.
                Bitmap image = getImage(context, 0, 20,
                        content.toString().substring(matcher.start(),
                                matcher.end()), 14, R.color.base_color);
                ImageSpan imageSpan = new ImageSpan(context, image,
                        DynamicDrawableSpan.ALIGN_BASELINE);

                // The image span covers the whole match, so the bitmap is shown in place of that
                // text.
                span.setSpan(imageSpan, matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            // A failure ends the loop early; spans set before it stay on the returned string.
            Logger.printStackTrace(TAG, e);
        }
        return span;
    }

    public static String getUserNames(CharSequence content, Context context) {
        String value = "";
        SpannableString span = new SpannableString(content);
        Pattern pattern = Pattern.compile("@[^\\s:：]+[:：\\s]");
        Matcher matcher = pattern.matcher(span);
        try {
            while (matcher.find()) {
                // start + 1 and end - 1 drop the @ and the separator. The pattern makes each of
                // them exactly one character and requires at least one character between them, so
                // a name is never empty.
                String name = content.toString().substring(matcher.start() + 1,
                        matcher.end() - 1);
                value = value + name + ",";
            }
        } catch (Exception e) {
            Logger.printStackTrace(TAG, e);
        }
        // Drops the trailing comma. With no matches, value stays empty and is returned as is.
        if (value.length() > 1) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * User spans are added first, and the same SpannableString is handed to matchTag, so both
     * kinds of span end up on one object; tag spans get tag id 0.
     */
    public static SpannableString light(CharSequence content, Context context, boolean clickable) {
        SpannableString span = matchUser(context, content, null, clickable);
        return matchTag(context, content, span, 0, clickable);
    }

    /**
     * Chains the same way as light, but the spans are always clickable and tag spans carry tag_id.
     */
    public static SpannableString lightTag(CharSequence content, long tag_id, Context context) {
        SpannableString span = matchUser(context, content, null, true);
        return matchTag(context, content, span, tag_id, true);
    }

    /**
     * 给关键字添加颜色和超链接.
     *
     * @param context
     * @param content
     * @return
     */
    public static SpannableString matchUser(Context context, CharSequence content, SpannableString userSpan, boolean clickable) {
        //获取user的匹配链接
        if (userSpan == null)
            userSpan = new SpannableString(content);
        // Passing null builds a new span from content; passing an existing span adds to it. Names
        // are cut from content at the matcher's offsets into userSpan, so content must hold the
        // same text as userSpan.
        Pattern userPattern = Pattern.compile("@[^\\s:：]+[:：\\s]");
        Matcher userMatcher = userPattern.matcher(userSpan);
        while (userMatcher.find()) {
            //此处最好try一下，以防空指针
            UserUrlSpan span = new UserUrlSpan(content.toString().substring(userMatcher.start() + 1, userMatcher.end() - 1), clickable, context);
            // The clickable span and the color span both cover the full match, including the @ and
            // the separator.
            userSpan.setSpan(span, userMatcher.start(), userMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            userSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_color)), userMatcher.start(), userMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return userSpan;
    }

    /**
     * 给标签添加颜色和超链接.
     *
     * @param context
     * @param content
     * @return
     */
    public static SpannableString matchTag(Context context, CharSequence content, SpannableString topicSpan, long tag_id, boolean clickable) {
        //获取topic的匹配链接
        if (topicSpan == null)
            topicSpan = new SpannableString(content);
        // The brackets form a character class. The pattern reads as #, then one or more characters
        // other than #, '.', '{', '1', ',' or '}', then #; so "#travel#" matches and "#v1.0#" does
        // not.
        Pattern topicPattern = Pattern.compile("#[^#.{1,}]+#");
        Matcher topicMatcher = topicPattern.matcher(topicSpan);
        while (topicMatcher.find()) {
            // The tag text leaves out both # characters. As in matchUser, content must hold the
            // same text as topicSpan for these offsets to line up.
            TagUrlSpan span1 = new TagUrlSpan(content.toString().substring(topicMatcher.start() + 1, topicMatcher.end() - 1), tag_id, clickable, context);//此处最好try一下，以防空指针
            topicSpan.setSpan(span1, topicMatcher.start(), topicMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            topicSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.base_color)), topicMatcher.start(), topicMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return topicSpan;
    }

    /**
     * 格式化路径
     *
     * @param name
     * @return
     */

    public static String fileNameWithoutExtension(String name) {
        // Keeps the text between the last "/" and the last ".", so "a/b/c.png" gives "c". The name
        // is unchanged when either character is missing or the last "." comes before the last "/".
        if (name != null && !"".equals(name)) {
            int start = name.lastIndexOf("/");
            int end = name.lastIndexOf(".");
            if (start != -1 && end > start) {
                name = name.substring(start + 1, end);
            }
        }
        return name;

    }

    /**
     * 格式化路径
     *
     * @param name
     * @return
     */

    public static String fileNameWithExtension(String name) {
        // Keeps everything after the last "/", so "a/b/c.png" gives "c.png"; null, an empty string
        // or a name with no "/" comes back unchanged.
        if (name != null && !"".equals(name)) {
            int start = name.lastIndexOf("/");
            if (start != -1) {
                name = name.substring(start + 1);
            }
        }
        return name;

    }

    /**
     * 格式化html标签
     *
     * @param name
     * @return
     */

    public static String formatSource(String name) {
        // Keeps the text between the first ">" and the last "<", so "<a href=x>Web</a>" gives
        // "Web"; if either character is missing, the name is returned unchanged.
        if (name != null && !"".equals(name)) {
            int start = name.indexOf(">");
            int end = name.lastIndexOf("<");

            if (start != -1 && end != -1) {
                name = name.substring(start + 1, end);
            }
        }
        return name;

    }


    /**
     * 文本内容截取(截取mTextView中第行下标为第几行 包括第几行)
     *
     * @param mTextView
     * @param maxLine
     */
    public static void truncate(final TextView mTextView,
                                final int maxLine) {

        // The check runs in a global layout callback because line count and layout are only ready
        // after the view is laid out. The listener is never removed, so it runs again on every
        // later layout pass.
        ViewTreeObserver viewTreeObserver = mTextView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mTextView.getLineCount() > maxLine) {
                    // getLineEnd(maxLine - 1) is the offset just past the last kept line, so
                    // maxLine must be at least 1. If the first two lines end at offset 40 and
                    // maxLine is 2, the first 37 characters are kept and "..." is appended, giving
                    // 40.
                    int end = mTextView.getLayout().getLineEnd(maxLine - 1);
                    String text = mTextView.getText().subSequence(
                            0, end - 3)
                            + "...";
                    mTextView.setText(text);
                }

            }
        });
    }


    /**
     * 为图片添加文字
     *
     * @param resId 图片资源
     * @param msg   图片msg
     * @return
     */
    public static Bitmap appendTextToPicture(Context context, int resId,
                                             String msg) {
        // Decodes the image whose width sets the canvas width and the wrap width for the text.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);

        // 文或高度
        int heigth = bmp.getHeight() + 5 + 24;
        // Height starts as the image height plus 29 for the first baseline and grows by 29 for
        // each finished line, then by 24 more. A 100 px image with two lines gives 100 + 29 + 29 +
        // 29 + 24 = 211 px.
        int max_width = bmp.getWidth();

        // 换行文计数
        List<String> buf = new ArrayList<String>();
        String lineStr = "";
        Paint p = new Paint();
        Typeface font = Typeface.create("宋体", Typeface.BOLD);
        p.setColor(Color.BLACK);
        p.setTypeface(font);
        p.setTextSize(24);
        int i = 0;
        while (i < msg.length()) {
            // Characters of type OTHER_LETTER, which includes CJK ideographs, are taken two at a
            // time and all others one at a time; Math.min keeps the last step inside msg.
            if (Character.getType(msg.charAt(i)) == Character.OTHER_LETTER) {
                lineStr += msg.substring(i, Math.min(i + 2, msg.length()));
                i += 2;
            } else {
                lineStr += msg.substring(i, i + 1);
                i += 1;
            }

            float wid = getFontlength(p, lineStr);
            // A line is closed once its measured width passes max_width, so the character that
            // pushed it over stays on that line.
            if (wid > max_width) {
                buf.add(lineStr);
                lineStr = "";
                // 换行
                heigth += 29;
            }

            // After the last character, the open line is added even if it is empty because the
            // step before just closed a line.
            if (i >= msg.length()) {
                buf.add(lineStr);
                heigth = heigth + 29;
                break;
            }
        }
        // 留出输入空白
        heigth = heigth + 24;

        Bitmap canvasBmp = Bitmap.createBitmap(max_width, heigth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(canvasBmp);


        canvas.drawColor(context.getResources().getColor(R.color.base_color));


        // The first baseline sits 29 px down, the space reserved in heigth. Each later line is 29
        // px lower, and y ends just below the last line, which is where the image is drawn.
        int y = 24 + 5;
        for (String str : buf) {
            canvas.drawText(str, 0, y, p);
            y += 29;
        }
        canvas.drawBitmap(bmp, 0, y, p);

        return canvasBmp;
    }

    /**
     * 得到图片格式的tag，宋体的
     *
     * @param width   图片的宽度，不使用，始终自适应文字宽度
     * @param height  图片的高度，单位是dp
     * @param content 图片上的文字
     * @return
     */
    public static Bitmap getImage(Context context, int width, int height, String content, int textSize) {
        return getImage(context, width, height, content, textSize, R.color.white, Typeface.create("宋体", Typeface.NORMAL));
    }

    public static Bitmap getImage(Context context, int width, int height, String content, int textSize, int textColor) {
        return getImage(context, width, height, content, textSize, textColor, Typeface.create("宋体", Typeface.NORMAL));
    }

    public static Bitmap getImage(Context context, int width, int height, String content, int textSize, int textColor, String focusName) {
        return getImage(context, width, height, content, textSize, textColor, Typeface.create(focusName, Typeface.NORMAL));
    }

    private static Bitmap getImage(Context context, int width, int height, String content, int textSize, int textColor, Typeface focusName) {


        // height arrives in dp and is converted to pixels. width is then recomputed from the
        // measured text plus 10 px, which with tX = 5 leaves 5 px on each side.
        height = StringUtils.dip2px(context, height);
        Paint p = new Paint();
        p.setColor(context.getResources().getColor(textColor));
        p.setTypeface(focusName);
        p.setAntiAlias(true);//抗锯齿
        p.setFilterBitmap(true);
        p.setTextSize(StringUtils.sp2px(context, textSize));
        float tX = 5;
        // Centers the text box vertically: half the spare height, plus leading minus ascent, gives
        // the baseline. With height 60, a box of 20, ascent -16 and leading 0, tY = 20 + 16 = 36.
        float tY = (height - getFontHeight(p)) / 2 + getFontLeading(p);

        Bitmap bmp = null;
        width = (int) (getFontlength(p, content) + 10);
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(bmp);
        canvasTemp.drawColor(context.getResources().getColor(R.color.transparent));
        canvasTemp.drawText(content, tX, tY, p);

        return bmp;
    }

    public static float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so their difference is the full height of the
        // text box.
        return fm.descent - fm.ascent;
    }

    public static float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Because ascent is negative, this is the leading plus the ascent height; getImage adds it
        // to the top gap to place the baseline.
        return fm.leading - fm.ascent;
    }

    /**
     * 模拟呼吸效果
     *
     * @param view
     * @param scale
     */
    public static void sacleBreath(View view, float scale) {
        // Scales the view about its own center, from full size to scale on both axes, over 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(300);
        view.startAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    private static class UserUrlSpan extends ClickableSpan {
        private String mUrl;
        private boolean mClickAble = true;
        private Context mContext;

        UserUrlSpan(String url, boolean clickable, Context context) {
            mUrl = url;
            mClickAble = clickable;
            mContext = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base class applies the link drawing state, including an underline, which the
            // next line turns off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //去掉下划线。
        }

        @Override
        public void onClick(View widget) {
            if (!mClickAble) return;
        }

    }

    /**
     * Same as UserUrlSpan, but it also keeps the tag id passed to matchTag.
     */
    private static class TagUrlSpan extends ClickableSpan {
        private String mUrl;
        private long mTagId;
        private boolean mClickAble = true;
        private Context mContext;

        TagUrlSpan(String url, long tag_id, boolean clickable, Context context) {
            mUrl = url;
            mClickAble = clickable;
            mTagId = tag_id;
            mContext = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //去掉下划线。
        }

        @Override
        public void onClick(View widget) {
            if (!mClickAble) return;
        }
    }

}
