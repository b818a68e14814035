/*
 * Holds a fixed table of UI texts for 19 languages and resolves a caller's language tag to one of
 * them. The static initializer builds one Texts bundle per language, a list of language codes, and
 * an insertion-ordered map from code to bundle. normalizeLanguage reduces a tag to a supported
 * code or null. stringsFor then looks the code up and falls back to English. Both rely on the
 * initializer, which the JVM runs before the first use of the class.
 */
package com.tordalio.mobile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and serves as
 * a holder for the table.
 */
public abstract class LocalizedStrings {

    /**
     * Supported codes, with English first. normalizeLanguage accepts a code only if it appears
     * here, so a new language must be added both here and to strings.
     */
    public static final List languages;

    /**
     * Maps each language code to its Texts. LinkedHashMap keeps the order in which the pairs below
     * are inserted.
     */
    public static final LinkedHashMap strings;

    static {
        String str;
        // Every Texts takes four strings in the same order: website label, account label, login
        // prompt and session-start error message.
        Texts texts = new Texts(
                "Website",
                "My Account",
                "Log in to your Brightwave account to open the WebApp.",
                "Could not start your WebApp session. Please try again."
        );
        Texts texts2 = new Texts(
                "Site web",
                "Mon compte",
                "Connectez-vous à votre compte Brightwave pour ouvrir la WebApp.",
                "Impossible de démarrer la session WebApp. Réessayez."
        );
        Texts texts3 = new Texts(
                "Site",
                "Minha conta",
                "Entre na sua conta Brightwave para abrir o WebApp.",
                "Não foi possível iniciar a sessão do WebApp. Tente novamente."
        );
        Texts texts4 = new Texts(
                "Sitio web",
                "Mi cuenta",
                "Inicia sesión en tu cuenta Brightwave para abrir la WebApp.",
                "No se pudo iniciar la sesión de la WebApp. Inténtalo de nuevo."
        );
        Texts texts5 = new Texts(
                "Website",
                "Mein Konto",
                "Melde dich bei deinem Brightwave-Konto an, um die WebApp zu öffnen.",
                "Die WebApp-Sitzung konnte nicht gestartet werden. Bitte erneut versuchen."
        );
        Texts texts6 = new Texts(
                "Sito web",
                "Il mio account",
                "Accedi al tuo account Brightwave per aprire la WebApp.",
                "Impossibile avviare la sessione WebApp. Riprova."
        );
        Texts texts7 = new Texts(
                "Site",
                "Contul meu",
                "Conectează-te la contul tău Brightwave pentru a deschide WebApp.",
                "Sesiunea WebApp nu a putut porni. Încearcă din nou."
        );
        Texts texts8 = new Texts(
                "Сайт",
                "Мой аккаунт",
                "Войдите в аккаунт Brightwave, чтобы открыть WebApp.",
                "Не удалось запустить сессию WebApp. Попробуйте снова."
        );
        Texts texts9 = new Texts(
                "ウェブサイト",
                "マイアカウント",
                "WebAppを開くには、Brightwaveアカウントにログインしてください。",
                "WebAppセッションを開始できませんでした。もう一度お試しください。"
        );
        Texts texts10 = new Texts(
                "Situs web",
                "Akun saya",
                "Masuk ke akun Brightwave Anda untuk membuka WebApp.",
                "Gagal memulai sesi WebApp. Silakan coba lagi."
        );
        Texts texts11 = new Texts(
                "الموقع",
                "حسابي",
                "سجّل الدخول إلى حساب Brightwave لفتح WebApp.",
                "تعذّر بدء جلسة WebApp. حاول مرة أخرى."
        );
        Texts texts12 = new Texts(
                "웹사이트",
                "내 계정",
                "WebApp을 열려면 Brightwave 계정에 로그인하세요.",
                "WebApp 세션을 시작할 수 없습니다. 다시 시도하세요."
        );
        Texts texts13 = new Texts(
                "Web sitesi",
                "Hesabım",
                "WebApp'i açmak için Brightwave hesabınıza giriş yapın.",
                "WebApp oturumu başlatılamadı. Lütfen tekrar deneyin."
        );
        Texts texts14 = new Texts(
                "Strona",
                "Moje konto",
                "Zaloguj się na konto Brightwave, aby otworzyć WebApp.",
                "Nie udało się uruchomić sesji WebApp. Spróbuj ponownie."
        );
        Texts texts15 = new Texts(
                "Trang web",
                "Tài khoản",
                "Đăng nhập tài khoản Brightwave để mở WebApp.",
                "Không thể bắt đầu phiên WebApp. Vui lòng thử lại."
        );
        Texts texts16 = new Texts(
                "网站",
                "我的账户",
                "请登录您的 Brightwave 账户以打开 WebApp。",
                "无法启动 WebApp 会话，请重试。"
        );
        Texts texts17 = new Texts(
                "Website",
                "Mijn account",
                "Log in op je Brightwave-account om de WebApp te openen.",
                "Kan de WebApp-sessie niet starten. Probeer het opnieuw."
        );
        Texts texts18 = new Texts(
                "Webbplats",
                "Mitt konto",
                "Logga in på ditt Brightwave-konto för att öppna WebApp.",
                "Det gick inte att starta WebApp-sessionen. Försök igen."
        );
        Texts texts19 = new Texts(
                "Ιστότοπος",
                "Ο λογαριασμός μου",
                "Συνδεθείτε στον λογαριασμό σας Brightwave για να ανοίξετε το WebApp.",
                "Δεν ήταν δυνατή η έναρξη της συνεδρίας WebApp. Δοκιμάστε ξανά."
        );

        // str is used only as the key of the first pair below; stringsFor uses its own literal for
        // the fallback.
        str = "en";
        List listR = CollectionsKt.listOf(new String[]{"en", "fr", "pt", "es", "de", "it", "ro", "ru", "ja", "id", "ar", "ko", "tr", "pl", "vi", "zh", "nl", "sv", "el"});
        languages = listR;
        // Pairs must cover the same codes as languages. A code listed in languages but missing
        // here would pass normalizeLanguage, yet stringsFor would silently return English for it.
        Pair[] pairArr = {
                new Pair(str, texts),
                new Pair("fr", texts2),
                new Pair("pt", texts3),
                new Pair("es", texts4),
                new Pair("de", texts5),
                new Pair("it", texts6),
                new Pair("ro", texts7),
                new Pair("ru", texts8),
                new Pair("ja", texts9),
                new Pair("id", texts10),
                new Pair("ar", texts11),
                new Pair("ko", texts12),
                new Pair("tr", texts13),
                new Pair("pl", texts14),
                new Pair("vi", texts15),
                new Pair("zh", texts16),
                new Pair("nl", texts17),
                new Pair("sv", texts18),
                new Pair("el", texts19)
        };
        // mapCapacity(19) sizes the table so that all 19 entries fit without rehashing.
        LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(19));
        // The bound must equal pairArr's length. A larger bound throws
        // ArrayIndexOutOfBoundsException during class initialization, and a smaller one leaves the
        // last pairs out of the map.
        for (int i = 0; i < 19; i++) {
            Pair pair = pairArr[i];
            // put overwrites on a duplicate key, so a repeated code would keep the last Texts
            // while staying in its first position.
            map.put(pair.getFirst(), pair.getSecond());
        }
        strings = map;
    }

    // Reduces a locale tag such as "pt-BR" or "pt_BR" to a supported language code, or null.
    public static String normalizeLanguage(String raw) {
        // A null tag yields null instead of throwing.
        if (raw == null) return null;
        // Locale.ROOT makes lowercasing independent of the device locale. Under a Turkish locale,
        // "ID" would otherwise become "ıd" and miss "id".
        String tag = raw.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(tag, "toLowerCase(...)");
        // With the tag passed as the default, a tag with no '-' comes back unchanged.
        tag = StringsKt.substringBefore(tag, '-', tag);
        // Trace: "pt_BR" becomes "pt_br", is left unchanged by the '-' step, then becomes "pt".
        // "zh-Hant-TW" becomes "zh". An empty tag stays empty and is not in languages, so the
        // method returns null.
        String lang = StringsKt.substringBefore(tag, '_', tag);
        return languages.contains(lang) ? lang : null;
    }

    // Falls back to English when the language has no texts.
    public static Texts stringsFor(String lang) {
        // A null lang throws from the Kotlin null check before any lookup.
        Intrinsics.checkNotNullParameter(lang, "lang");
        LinkedHashMap map = strings;
        // An unknown code such as "xx" misses here and falls through to the English bundle.
        Texts texts = (Texts) map.get(lang);
        if (texts != null) return texts;
        Intrinsics.checkNotNullParameter(map, "<this>");
        Object obj = map.get("en");
        // The containsKey check only matters if "en" were mapped to null. With the table built
        // above, "en" holds a Texts, so obj is returned.
        if (obj == null && !map.containsKey("en")) {
            throw new NoSuchElementException("Key en is missing in the map.");
        }
        return (Texts) obj;
    }
}
