/*
 * Holds the reader's display settings, such as text size, margins, shadow, line spacing, colors,
 * theme, brightness, screen and page-turn flags, mirrored in the private "booksetting"
 * SharedPreferences file. The constructor loads every key with its default. applyTheme then
 * overrides the text and background colors for the stored theme and commits all fields back at
 * once. Each setter changes one field and commits its own key; the padding, shadow, spacing,
 * effect, color and theme setters skip equal values. setThemeId, for themes 0 to 4, also rewrites
 * every key through applyTheme. isLayoutChanged and isStyleChanged compare another instance's
 * fields in two separate groups.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

public final class BookSetting {
    /**
     * Text size the constructor uses when none is stored; nothing else reads it.
     */
    private static int defaultTextSize = 26;
    private boolean closeTutorial;
    private float lineSpacingAdd;
    private int paddingBottom;
    // 左右边距
    private int paddingLeft;
    private int paddingRight;
    // 上下边距
    private int paddingTop;
    // 主题ID
    private int themeId;
    // 阴影颜色
    private int textShadowColor;
    // 字体大小
    private int textSize;
    private Logger logger = LoggerFactory.getLogger();
    private Context context = null;
    /**
     * Defaults to 2 when nothing is stored. setSpecialEffect accepts any int and writes only when
     * the value differs.
     */
    private int specialEffect;
    // 屏幕
    private int screen;

    // 屏幕亮度
    private int brightness;

    // 是否黑夜模式
    private boolean nightMode = false;
    private boolean slidePageTurn;
    // 阴影大小
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;

    /**
     * The three custom colors and bgImage are loaded, stored and compared in isStyleChanged, but
     * applyTheme never assigns them, so a theme switch leaves them as they were.
     */
    private int customTextColor;
    private int customBgColor;
    private int customImageTextColor;
    private String bgImage;

    // 书内容文件颜色，特殊
    private int textColor;
    // 内容的背景色
    private int textBackgroundColor;

    /**
     * Reads the stored value directly, without an instance, and 0 is
     * returned when nothing is stored.
     */
    public static int getScreen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        return preferences.getInt("com.garnovex.sishuchuanku.screen", 0);
    }

    /**
     * Writes the key straight to the file without touching any instance. An existing BookSetting
     * keeps its old screen field, and that instance's next applyTheme, through setThemeId, writes
     * the old field value back over this one.
     */
    public static void setScreen(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("com.garnovex.sishuchuanku.screen", value);
        editor.commit();
    }

    /**
     * Loads all fields in one pass from the file, then calls applyTheme, so constructing with a
     * context always commits to the file. Two instances built at different moments can be compared
     * with isLayoutChanged or isStyleChanged.
     */
    public BookSetting(Context paramContext) {
        context = paramContext;
        // With a null context no key is read, every field keeps its Java default such as 0, false
        // or null, and applyTheme is not called.
        if (context != null) {
            SharedPreferences localSharedPreferences = context.getSharedPreferences("booksetting",
                    Context.MODE_PRIVATE);
            // 初始化默认值
            screen = localSharedPreferences.getInt("com.garnovex.sishuchuanku.screen", 0);
            // A missing key falls back to defaultTextSize, 26.
            textSize = localSharedPreferences.getInt("com.garnovex.sishuchuanku.textsize",
                    BookSetting.defaultTextSize);
            specialEffect = localSharedPreferences.getInt("com.garnovex.sishuchuanku.specialeffect",
                    2);
            // closeTutorial and slidePageTurn default to true; nightMode, read below, defaults to
            // false.
            closeTutorial = localSharedPreferences.getBoolean("com.garnovex.sishuchuanku.closetutorial",
                    true);
            slidePageTurn = localSharedPreferences.getBoolean(
                    "com.garnovex.sishuchuanku.slidepageturn", true);
            // Margins default to 5 on the left and 0 on the other three sides.
            paddingLeft = localSharedPreferences.getInt("com.garnovex.sishuchuanku.padding.left", 5);
            paddingRight = localSharedPreferences.getInt("com.garnovex.sishuchuanku.padding.right",
                    0);
            paddingTop = localSharedPreferences.getInt("com.garnovex.sishuchuanku.padding.top", 0);
            paddingBottom = localSharedPreferences.getInt("com.garnovex.sishuchuanku.padding.bottom",
                    0);
            textShadowColor = localSharedPreferences.getInt("com.garnovex.sishuchuanku.text.shadowcolor",
                    Color.BLACK);
            shadowDx = localSharedPreferences.getFloat("com.garnovex.sishuchuanku.shadowdx", 0);
            shadowDy = localSharedPreferences.getFloat("com.garnovex.sishuchuanku.shadowdy", 0);
            shadowRadius = localSharedPreferences.getFloat("com.garnovex.sishuchuanku.shadowradius",
                    0);
            // Line spacing defaults to 5, while the shadow offsets and radius default to 0.
            lineSpacingAdd = localSharedPreferences.getFloat(
                    "com.garnovex.sishuchuanku.text.line.spacing.add", 5);
            customBgColor = localSharedPreferences.getInt(
                    "com.garnovex.sishuchuanku.customcolor.bgcolor", Color.WHITE);
            customTextColor = localSharedPreferences.getInt(
                    "com.garnovex.sishuchuanku.customcolor.textcolor", Color.BLACK);
            customImageTextColor = localSharedPreferences.getInt(
                    "com.garnovex.sishuchuanku.customimage.textcolor", Color.BLACK);
            bgImage = localSharedPreferences.getString(
                    "com.garnovex.sishuchuanku.customimage.bgimage", null);
            // Defaults to 255 when no brightness is stored.
            brightness = localSharedPreferences.getInt("com.garnovex.sishuchuanku.brightness", 255);
            // These two values are provisional. applyTheme below replaces both for themes 0 to 2
            // and textColor alone for themes 3 and 4, so a stored color survives only where the
            // theme leaves it alone.
            textColor = localSharedPreferences.getInt("com.garnovex.sishuchuanku.textcolor", Color.WHITE);
            textBackgroundColor = localSharedPreferences.getInt(
                    "com.garnovex.sishuchuanku.text.background.color", Color.WHITE);
            // Theme 3 is the default when no theme is stored.
            themeId = localSharedPreferences.getInt("com.garnovex.sishuchuanku.themeid", 3);
            nightMode = localSharedPreferences.getBoolean("com.garnovex.sishuchuanku.nightmodel",
                    false);
            // Worked case: with an empty file themeId is 3, so textColor becomes 0xFF592204 while
            // textBackgroundColor keeps its Color.WHITE default. Every field, including these
            // defaults, is then committed, which fills the file with all keys except nightmodel.
            applyTheme(themeId);
        }

        return;
    }

    /**
     * Themes 0 to 2 set both colors, 3 and 4 set only the text color, and any other id sets
     * neither. Every path then commits the full set of fields, whatever changed.
     */
    private void applyTheme(int theme) {
        switch (theme) {
            case 0:
                textColor = Color.BLACK;
                textBackgroundColor = Color.WHITE;
                break;
            case 1:
                textColor = Color.WHITE;
                textBackgroundColor = Color.BLACK;
                break;
            case 2:
                textColor = 0xFFFFF9B7;
                textBackgroundColor = 0xFF2A0A0A;
                break;
            case 3:
                textColor = 0xFF592204;
                break;
            case 4:
                textColor = 0xFF6F6F6F;
                break;
            default:
                break;
        }
        // 保存时候 保存已选样式
        SharedPreferences localSharedPreferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localSharedPreferences.edit();
        editor.putInt("com.garnovex.sishuchuanku.specialeffect", specialEffect);
        editor.putInt("com.garnovex.sishuchuanku.screen", screen);
        editor.putInt("com.garnovex.sishuchuanku.textsize", textSize);
        editor.putInt("com.garnovex.sishuchuanku.brightness", brightness);
        editor.putBoolean("com.garnovex.sishuchuanku.closetutorial", closeTutorial);
        editor.putInt("com.garnovex.sishuchuanku.themeid", themeId);
        editor.putBoolean("com.garnovex.sishuchuanku.slidepageturn", slidePageTurn);
        editor.putInt("com.garnovex.sishuchuanku.padding.left", paddingLeft);
        editor.putInt("com.garnovex.sishuchuanku.padding.right", paddingRight);
        editor.putInt("com.garnovex.sishuchuanku.padding.bottom", paddingBottom);
        editor.putInt("com.garnovex.sishuchuanku.padding.top", paddingTop);
        editor.putInt("com.garnovex.sishuchuanku.text.shadowcolor", textShadowColor);
        editor.putFloat("com.garnovex.sishuchuanku.shadowdx", shadowDx);
        editor.putFloat("com.garnovex.sishuchuanku.shadowdy", shadowDy);
        editor.putFloat("com.garnovex.sishuchuanku.shadowradius", shadowRadius);
        editor.putFloat("com.garnovex.sishuchuanku.text.line.spacing.add", lineSpacingAdd);
        editor.putInt("com.garnovex.sishuchuanku.textcolor", textColor);
        editor.putInt("com.garnovex.sishuchuanku.text.background.color", textBackgroundColor);
        editor.putInt("com.garnovex.sishuchuanku.customcolor.bgcolor", customBgColor);
        editor.putInt("com.garnovex.sishuchuanku.customcolor.textcolor", customTextColor);
        editor.putInt("com.garnovex.sishuchuanku.customimage.textcolor", customImageTextColor);
        // A null bgImage passed to putString removes the key, which reads back as null and matches
        // the constructor's default.
        editor.putString("com.garnovex.sishuchuanku.customimage.bgimage", bgImage);

        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();

    }

    /**
     * Returns the constant 1 and reads no setting.
     */
    public static float getFixedScale() {
        return 1;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    /**
     * Returns the value loaded at construction; the static setScreen(Context, int) does not update
     * it.
     */
    public int getScreen() {
        return screen;
    }

    /**
     * Compares floats exactly, so only a bit-for-bit equal value skips the write. isLayoutChanged
     * instead compares the shadow fields through FormatUtils.isDifferent.
     */
    public void setShadowDx(float shadowDx) {
        if (this.shadowDx != shadowDx) {
            this.shadowDx = shadowDx;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("com.garnovex.sishuchuanku.shadowdx", this.shadowDx);
            editor.commit();
        }
    }

    public void setSpecialEffect(int specialEffect) {
        if (this.specialEffect != specialEffect) {
            this.specialEffect = specialEffect;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.specialeffect", this.specialEffect);
            editor.commit();
        }
    }

    /**
     * Writes when either name is null or the names differ ignoring case. Setting null always
     * commits, and going from "Bg.png" to "bg.png" keeps the old spelling, since the two names
     * count as equal.
     */
    public void setBgImage(String imageName) {
        if (bgImage == null || imageName == null || !bgImage.equalsIgnoreCase(imageName)) {
            bgImage = imageName;
            SharedPreferences sharedpreferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("com.garnovex.sishuchuanku.customimage.bgimage", bgImage);
            editor.commit();
        }
    }

    /**
     * Writes on every call. nightMode is absent from both comparison methods and from applyTheme's
     * bulk write, so this setter is its only writer.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        android.content.SharedPreferences sharedpreferences = context.getSharedPreferences("booksetting",
                Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("com.garnovex.sishuchuanku.nightmodel", nightMode);

        editor.commit();
    }

    /**
     * Checks the sizing group: text size, the four paddings, line spacing by exact comparison, and
     * the three shadow floats through FormatUtils.isDifferent. A null or non-BookSetting argument
     * fails instanceof and gives false.
     */
    public boolean isLayoutChanged(Object obj) {
        if (obj instanceof BookSetting) {
            BookSetting bookSetting = (BookSetting) obj;
            return bookSetting.textSize != textSize
                    || FormatUtils.isDifferent(bookSetting.shadowDx, shadowDx)
                    || FormatUtils.isDifferent(bookSetting.shadowDy, shadowDy)
                    || FormatUtils.isDifferent(bookSetting.shadowRadius, shadowRadius)
                    || bookSetting.paddingLeft != paddingLeft
                    || bookSetting.paddingTop != paddingTop
                    || bookSetting.paddingBottom != paddingBottom
                    || bookSetting.paddingRight != paddingRight
                    || bookSetting.lineSpacingAdd != lineSpacingAdd;
        }
        return false;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setShadowDy(float shadowDy) {
        if (this.shadowDy != shadowDy) {
            this.shadowDy = shadowDy;
            SharedPreferences preferences = context.getSharedPreferences("booksetting",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("com.garnovex.sishuchuanku.shadowdy", this.shadowDy);
            editor.commit();
        }
    }

    /**
     * Writes even when the size is unchanged, as do setCloseTutorial, setBrightness and
     * setSlidePageTurn below.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("com.garnovex.sishuchuanku.textsize", this.textSize);
        editor.commit();
    }

    public void setCloseTutorial(boolean closeTutorial) {
        this.closeTutorial = closeTutorial;
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.garnovex.sishuchuanku.closetutorial", this.closeTutorial);
        editor.commit();
    }

    /**
     * Checks the style group: theme, shadow color, brightness, the two flags, effect, both text
     * colors, the custom colors and bgImage. screen and nightMode are in neither group.
     * TextUtils.equals treats two nulls as equal but, unlike setBgImage, compares
     * case-sensitively.
     */
    public boolean isStyleChanged(Object obj) {
        if (obj instanceof BookSetting) {
            BookSetting bookSetting = (BookSetting) obj;
            return bookSetting.themeId != themeId
                    || bookSetting.textShadowColor != textShadowColor
                    || bookSetting.brightness != brightness
                    || bookSetting.closeTutorial != closeTutorial
                    || bookSetting.slidePageTurn != slidePageTurn
                    || bookSetting.specialEffect != specialEffect
                    || bookSetting.textColor != textColor
                    || bookSetting.textBackgroundColor != textBackgroundColor
                    || !TextUtils.equals(bookSetting.bgImage, bgImage)
                    || bookSetting.customImageTextColor != customImageTextColor
                    || bookSetting.customTextColor != customTextColor
                    || bookSetting.customBgColor != customBgColor;
        }
        return false;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setShadowRadius(float shadowRadius) {
        if (this.shadowRadius != shadowRadius) {
            this.shadowRadius = shadowRadius;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("com.garnovex.sishuchuanku.shadowradius", this.shadowRadius);
            editor.commit();
        }
    }

    /**
     * No range check is made; the stored default is 255.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("com.garnovex.sishuchuanku.brightness", this.brightness);
        editor.commit();
    }

    public void setSlidePageTurn(boolean slidePageTurn) {
        this.slidePageTurn = slidePageTurn;
        SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.garnovex.sishuchuanku.slidepageturn", this.slidePageTurn);
        editor.commit();
    }

    public void setLineSpacingAdd(float lineSpacingAdd) {
        if (this.lineSpacingAdd != lineSpacingAdd) {
            this.lineSpacingAdd = lineSpacingAdd;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat("com.garnovex.sishuchuanku.text.line.spacing.add", this.lineSpacingAdd);
            editor.commit();
        }
    }

    /**
     * themeId is assigned before applyTheme, so its bulk write already holds the new id, and the
     * commit below writes the key again. Worked case: going from 3 to 1 sets Color.WHITE text on
     * Color.BLACK, and going back to 3 changes only textColor, so the background stays
     * Color.BLACK.
     */
    public void setThemeId(int themeId) {
        if (this.themeId != themeId) {
            this.themeId = themeId;
            switch (themeId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    applyTheme(this.themeId);
                    break;
                // Ids -1 and -2 only log and keep the old colors, yet the id itself is still
                // stored below.
                case -1:
                case -2:
                    logger.error("not yet implemented");
                    break;
                default:
                    break;
            }

            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.themeid", this.themeId);
            editor.commit();
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setPaddingLeft(int paddingLeft) {
        if (this.paddingLeft != paddingLeft) {
            this.paddingLeft = paddingLeft;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.padding.left", this.paddingLeft);
            editor.commit();
        }
    }

    public void setPaddingRight(int paddingRight) {
        if (this.paddingRight != paddingRight) {
            this.paddingRight = paddingRight;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.padding.right", this.paddingRight);
            editor.commit();
        }
    }

    public boolean isCloseTutorial() {
        return closeTutorial;
    }

    public int getSpecialEffect() {
        return specialEffect;
    }

    public void setPaddingTop(int paddingTop) {
        if (this.paddingTop != paddingTop) {
            this.paddingTop = paddingTop;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.padding.top", this.paddingTop);
            editor.commit();
        }
    }

    public void setPaddingBottom(int paddingBottom) {
        if (this.paddingBottom != paddingBottom) {
            this.paddingBottom = paddingBottom;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.padding.bottom", this.paddingBottom);
            editor.commit();
        }
    }

    public boolean isSlidePageTurn() {
        return slidePageTurn;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setTextShadowColor(int shadowColor) {
        if (textShadowColor != shadowColor) {
            textShadowColor = shadowColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.text.shadowcolor", textShadowColor);
            editor.commit();
        }
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * A color set here survives a restart only if themeId is outside 0 to 4, because the
     * constructor's applyTheme replaces textColor for every theme in that range.
     */
    public void setTextColor(int textColor) {
        if (this.textColor != textColor) {
            this.textColor = textColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.textcolor", this.textColor);
            editor.commit();
        }
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Survives a restart only for themes 3 and 4 or ids outside 0 to 4, since themes 0 to 2
     * replace the background in applyTheme.
     */
    public void setTextBackgroundColor(int textBackgroundColor) {
        if (this.textBackgroundColor != textBackgroundColor) {
            this.textBackgroundColor = textBackgroundColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.text.background.color", this.textBackgroundColor);
            editor.commit();
        }
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * Separate from textColor: no theme logic touches it, so it persists across theme changes.
     */
    public void setCustomTextColor(int customTextColor) {
        if (this.customTextColor != customTextColor) {
            this.customTextColor = customTextColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.customcolor.textcolor", this.customTextColor);
            editor.commit();
        }
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public void setCustomBgColor(int customBgColor) {
        if (this.customBgColor != customBgColor) {
            this.customBgColor = customBgColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.customcolor.bgcolor", this.customBgColor);
            editor.commit();
        }
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setCustomImageTextColor(int customImageTextColor) {
        if (this.customImageTextColor != customImageTextColor) {
            this.customImageTextColor = customImageTextColor;
            SharedPreferences preferences = context.getSharedPreferences("booksetting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("com.garnovex.sishuchuanku.customimage.textcolor",
                    this.customImageTextColor);
            editor.commit();
        }
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getLineSpacingAdd() {
        return lineSpacingAdd;
    }

    public int getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public int getCustomTextColor() {
        return customTextColor;
    }

    public int getCustomBgColor() {
        return customBgColor;
    }

    public int getCustomImageTextColor() {
        return customImageTextColor;
    }

    /**
     * Null when no background image name has been stored.
     */
    public String getBgImage() {
        return bgImage;
    }

}
