/*
 * Keeps the app's session and onboarding state in Android SharedPreferences. Instances use the
 * private "cbs" file for the token, the first-visit flag, the privacy-approval flag and the
 * privacy text, and one shared editor commits after each put. Language is kept in the app's
 * default preferences file instead. The static clear methods need no instance: they open "cbs"
 * from a context and remove the token, and the full clear also removes the first-visit flag, so
 * language, approval and privacy text stay in place.
 */
package sy.bank.cbs.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each instance holds one Context for its lifetime, along with that context's preferences handle
 * and editor. Setters use commit(), which writes synchronously, so a value is on disk when the
 * setter returns.
 */
public class SharedPreferencesManager {

    final private static String PREF_NAME = "cbs";
    /**
     * This key is only used with the default preferences file, never with "cbs", so it is stored
     * apart from the other keys.
     */
    final private static String PREF_LANGUAGE = "sy.tatweer.Payware.language";
    /**
     * When this key is absent, getToken returns null, and both static clear methods leave it
     * absent.
     */
    final private static String PREF_TOKEN = "sy.tatweer.Payware.token";
    final private static String PREF_PRIVACY_TEXT = "sy.tatweer.cbs.privacy_text";
    /**
     * An absent key reads as true, so a fresh install, or any point after clearPreferences,
     * reports a first visit.
     */
    final private static String PREF_IS_FIRST_VISIT = "sy.tatweer.cbs.is_first_visit";
    /**
     * An absent key reads as false, so approval must be stored explicitly through
     * setIsPrivacyApproved, and neither clear method removes it.
     */
    final private static String PREF_IS_PRIVACY_APPROVED = "sy.tatweer.cbs.is_approved";

    Context mContext;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private SharedPreferences mPreferences;
    /**
     * All instance setters share this editor; each one puts a single value and commits at once, so
     * no change waits in it between calls.
     */
    private SharedPreferences.Editor mEditor;

    public SharedPreferencesManager(Context context) {
        mContext = context;
        // PRIVATE_MODE is Context.MODE_PRIVATE, so this opens the same "cbs" file
        // that the static clear methods open.
        mPreferences = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        mEditor = mPreferences.edit();
    }


    /**
     * This function won't clear language
     */
    public static void clearPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Each removal is built on a new editor and committed separately, so the first-visit flag
        // is written away before the token is. Afterwards getIsFirstVisit returns true and
        // getToken returns null. Language is untouched because it is kept in the default
        // preferences file, not in "cbs".
        prefs.edit().remove(PREF_IS_FIRST_VISIT).commit();
        prefs.edit().remove(PREF_TOKEN).commit();
    }

    /**
     * Removes only the token and leaves the first-visit flag as stored, so getToken returns null
     * while getIsFirstVisit keeps its previous answer.
     */
    public static void clearPreferencesToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(PREF_TOKEN).commit();
    }

    public Boolean getIsFirstVisit() {
        return mPreferences.getBoolean(PREF_IS_FIRST_VISIT, true);
    }

    public void setIsFirstVisit(Boolean value) {
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException
        // before anything is written.
        mEditor.putBoolean(PREF_IS_FIRST_VISIT, value);
        mEditor.commit();
    }

    public Boolean getIsPrivacyApproved() {
        return mPreferences.getBoolean(PREF_IS_PRIVACY_APPROVED, false);
    }

    public void setIsPrivacyApproved(Boolean isApproved) {
        mEditor.putBoolean(PREF_IS_PRIVACY_APPROVED, isApproved);
        mEditor.commit();
    }

    public String getPrivacyText() {

        // Returns the stored text when the key exists. Otherwise it falls back to this built-in,
        // right-aligned Arabic HTML, which contains tags and entities such as &nbsp; and so must
        // be rendered as HTML rather than plain text.
        return mPreferences.getString(PREF_PRIVACY_TEXT,
                "<p style=\"text-align: right;\"><strong>سياسة الاستخدام الخاصة بتطبيق بنك الواحة</strong></p>\n" +
                        "<p style=\"text-align: right;\"><strong>&nbsp;</strong></p>\n" +
                        "<p style=\"text-align: right;\"><strong>أولاً &ndash; تعريف بالتطبيق وطبيعة عمله:</strong></p>\n" +
                        "<p style=\"text-align: right;\">يقدم المصرف من خلال التطبيق الخدمات المصرفية الالكترونية التالية:</p>\n" +
                        "<p style=\"text-align: right;\">خدمات الاستعلام وذلك بالنسبة للحسابات المصرفية وحسابات البطاقات المصرفية</p>\n" +
                        "<ul style=\"text-align: right;\">\n" +
                        "<li>الاستعلام عن الرصيد</li>\n" +
                        "<li>كشف حساب مختصر والذي يقوم بعرض آخر10 عمليات مصرفية تمت على الحساب</li>\n" +
                        "</ul>\n" +
                        "<p style=\"text-align: right;\">خدمات دفع فواتير وذلك من خلال حسابات البطاقات المصرفية فقط.:</p>\n" +
                        "<ul style=\"text-align: right;\">\n" +
                        "<li>فواتير شركة الاتصالات (MTN, SYRIATEL)</li>\n" +
                        "<li>فواتير كافة الشركات والمؤسسات المرتبطة مع الشركة السورية للمدفوعات.</li>\n" +
                        "</ul>\n" +
                        "<p style=\"text-align: right;\">خدمات التحويل:</p>\n" +
                        "<ul style=\"text-align: right;\">\n" +
                        "<li>التحويل من حساب بطاقة مصرفية إلى حساب بطاقة مصرفية أخرى ضمن بنك الواحة حسب السقوف المحددة للبطاقة ووفق الاجراءات المعمول بها لذلك.</li>\n" +
                        "</ul>\n" +
                        "<p style=\"text-align: right;\">خدمات أخرى :</p>\n" +
                        "<ul style=\"text-align: right;\">\n" +
                        "<li>تغيير كلمة المرور.</li>\n" +
                        "<li>الاستعلام عن مواقع الفروع والصرافات وتحديد موقع الاقرب.</li>\n" +
                        "</ul>\n" +
                        "<p style=\"text-align: right;\"><strong>ثانياً &ndash; الجهة المسؤولة عن التطبيق:</strong></p>\n" +
                        "<p style=\"text-align: right;\">الجهة المسؤولة عن التطبيق هي بنك الواحة.</p>\n" +
                        "<p style=\"text-align: right;\"><strong>ثالثاً &ndash; الفئات المستهدفة:</strong></p>\n" +
                        "<p style=\"text-align: right;\">إن هذه الخدمة موجهة إلى كافة متعاملي بنك الواحة.</p>\n" +
                        "<p style=\"text-align: right;\"><strong>&nbsp;</strong></p>\n" +
                        "<p style=\"text-align: right;\"><strong>رابعاً: الاشتراك في الخدمة:</strong></p>\n" +
                        "<p style=\"text-align: right;\">يحق لأي متعامل الاستفادة من الخدمات المصرفية الالكترونية التي يقدمها المصرف وفق نوع الحساب (حساب مصرفي، بطاقة مصرفية).</p>\n" +
                        "<p style=\"text-align: right;\"><strong>خامساً &ndash; حقوق المستخدم ومسؤولياته وآليات الحماية والخصوصية لمعلوماته وحقوق الجهة المسؤولة عن التطبيق:</strong></p>\n" +
                        "<p style=\"text-align: right;\">إن المشترك مسؤول عن كافة العمليات التي تتم على حسابه عبر تطبيق الهاتف الجوال والصادرة عن الرقم المدون من قبله أو التي تتم&nbsp; على الموقع الالكتروني للمصرف ، ويفوض المصرف بتحريك الحسابات (المدونة في استمارة الاشتراك الموقعة من قبله) الكترونياً نتيجة هذه الحركات وعلى كامل مسؤوليته.</p>\n" +
                        "<p style=\"text-align: right;\">يتحمل المشترك كافة المخاطر والإضرار التي قد تنتج بسبب وجود عطل في الجهاز (حاسب، هاتف محمول) او التي قد تنتج عن الأعطال والأخطاء في نقل المعلومات والاستخدامات الاحتيالية من قبل أشخاص غير مخولين وعلى المشترك اتخاذ كافة التدابير اللازمة لحماية البيانات و/أو البرامج المخزنة أو المحملة على أجهزته الالكترونية(حاسب، هاتف محمول) من الفيروسات والخروقات واتخاذ الإجراءات اللازمة للحفاظ على سرية بياناته المصرفية.</p>\n" +
                        "<p style=\"text-align: right;\"><strong>سادساً &ndash;الإجراءات التي سيتخذها المصرف في حال مخالفة المستخدم لسياسة الاستخدام:</strong></p>\n" +
                        "<p style=\"text-align: right;\">إن المصرف غير مسؤول عن أي خلل أوسوء استخدام هذه الخدمة من قبل المشترك أو تمكينه للغير من استخدامها ، فتعتبر كافة العمليات صحية وصادرة من قبله وحجة بمواجهته غير قابلة للاعتراض إدارياً أو قضائياً ويتعهد بالالتزام بكافة الشروط والأحكام الخاصة بإصدار واستخدام البطاقة المصرفية المحلية والحساب المصرفي ويتحمل&nbsp; كامل المسؤولية القانونية على صحة ما ورد من إقرار في التعهد المتضمن في استمارة الاشتراك في الخدمة&nbsp; أومخالفته له.</p>\n" +
                        "<p style=\"text-align: right;\"><strong>سابعاً &ndash; تعديل سياسة المستخدم:</strong></p>\n" +
                        "<p style=\"text-align: right;\">يحق &nbsp;للمصرف تعديل شروط استخدام التطبيق وإضافة أو/وإلغاء أي خدمة مصرفية الكترونية لأي سبب كان، ويقوم المصرف بإطلاع؛المشترك على التعديلات التي يقوم بإجرائها وذلك عن طريق النشر على الموقع أو باستخدام أي وسيلة أخرى يراها مناسبة.</p>");
    }


    public String getToken() {
        // The default is null, so callers must handle a missing token before one is set and after
        // either clear method.
        return mPreferences.getString(PREF_TOKEN, null);
    }

    public void setToken(String token) {
        mEditor.putString(PREF_TOKEN, token);
        mEditor.commit();
    }


    public String getLanguage() {
        // Reads from the default preferences file rather than "cbs", which is why clearPreferences
        // never affects the language. Until setLanguage stores a value, "en" is returned.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(PREF_LANGUAGE, "en");
    }

    public void setLanguage(String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A new editor is needed here because the shared mEditor belongs to the "cbs" file, not
        // the default one.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_LANGUAGE, value);
        editor.commit();
    }
}
