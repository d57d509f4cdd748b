/*
 * Scans every Java source under src/main/java with regular expressions for resource names given as
 * string literals. It groups the names by the method that reads them, then loads each one inside a
 * Robolectric Activity. check runs one loader for each kind and records every exception instead of
 * stopping, so the final assertion lists everything that failed. Widget ids are also matched
 * against the types the code casts them to, across all inflated layouts.
 */
package com.evbenia.layout;

import android.app.Activity;
import android.view.View;

import com.pudding.resloader.ReflectResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** Every resource name the SDK's sources pass as a literal resolves the way the code reads it, and every string resource is in Chinese. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** A call's arguments, with parentheses nested two deep. */
    private static final String ARGS = "(?:[^()]|\\((?:[^()]|\\([^()]*\\))*\\))*";
    /** Arguments ending in a literal name: ("name"), (root, "name"), (context, "name"). */
    private static final Pattern LAST_LITERAL = Pattern.compile("(?s)(?:.*,)?\\s*\"(\\w+(?:\\.\\w+)?)\"\\s*");
    /** Names read outside ReflectResource: GifView's raw resource, assets, BaseFragment pages and titles. */
    private static final Pattern OTHER = Pattern.compile("(setGifImage|getAssets\\(\\)\\s*\\.\\s*open)\\s*\\(\\s*\"([\\w.]+)\""
            + "|inflatePage\\s*\\(\\s*\"(\\w+)\"\\s*,\\s*\"(\\w+)\"|getLayoutName\\(\\)\\s*\\{\\s*return\\s*\"(\\w+)\"");

    /**
     * Maps each kind to its names: a ReflectResource method name, or setGifImage, open or text for
     * the other readers. The sorted maps and sets keep the report stable and drop duplicates.
     */
    private final Map<String, Set<String>> names = new TreeMap<>();
    /** id name -> the types the code casts it to (View where it casts to none) */
    private final Map<String, Set<Object>> ids = new TreeMap<>();
    private final List<String> problems = new ArrayList<>();

    @Test
    public void everyNameTheCodeUsesResolves() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        List<Path> files = Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java"))
                .collect(Collectors.toList());
        for (Path file : files) {
            collect(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
        // Nine kinds: the eight checked below plus getWidgetView, which is handled through ids;
        // text is added only later, so a new reader method fails here until it gets a check.
        assertEquals("kinds of names found " + names.keySet(), 9, names.size());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectResource res = ReflectResource.getInstance(activity);
        List<View> roots = new ArrayList<>();
        // Layouts are inflated first because ids can only be looked up inside an inflated root; a
        // layout whose inflation throws is recorded and adds no root.
        check("getLayoutView", name -> roots.add(res.getLayoutView(name)));
        ids.forEach((id, types) -> {
            List<View> found = roots.stream().map(root -> res.getWidgetView(root, id))
                    .filter(v -> v != null).collect(Collectors.toList());
            for (Object type : types) {
                // An unresolved cast type arrives as a String and always fails. A class fails when
                // no view found under that id in any layout is an instance of it, including when
                // no layout has the id.
                if (!(type instanceof Class) || found.stream().noneMatch(((Class<?>) type)::isInstance)) {
                    problems.add("id " + id + " cast to " + type + ", found " + found.stream()
                            .map(v -> v.getClass().getSimpleName()).collect(Collectors.toList()));
                }
            }
        });
        check("getString", res::getString);
        // Every string the SDK shows, from the code or a layout, speaks its one language, Chinese.
        for (Path values : Files.newDirectoryStream(Paths.get("src/main/res/values"), "strings*.xml")) {
            // Every string declared in values/strings*.xml joins the check under the kind text,
            // whether or not the code reads it.
            Matcher string = Pattern.compile("<string name=\"(\\w+)\"").matcher(new String(Files.readAllBytes(values), StandardCharsets.UTF_8));
            while (string.find()) {
                add("text", string.group(1));
            }
        }
        check("text", name -> {
            String text = res.getString(name);
            // A string passes if it has at least one Han character or no Latin letters at all:
            // "123" passes and "OK" fails.
            if (!text.matches("(?s).*\\p{IsHan}.*|[^A-Za-z]*")) {
                throw new Exception("not in Chinese: " + text);
            }
        });
        check("getColor", res::getColor);
        check("getDrawable", res::getDrawable);
        check("getAnim", name -> res.getAnim(activity, name));
        // Repeats GifView's own lookup; an unknown name gives id 0, and opening id 0 throws, which
        // is recorded.
        check("setGifImage", name -> activity.getResources().openRawResource(activity.getResources()
                .getIdentifier(name, "raw", activity.getPackageName())).close());
        check("open", name -> activity.getAssets().open(name).close());
        // The URL prefix is stripped so the returned path can be opened as an asset; a result
        // without the prefix is opened as it is.
        check("getAssetsFilePath", name -> activity.getAssets()
                .open(res.getAssetsFilePath(name).replace("file:///android_asset/", "")).close());
        // Comparing the joined list with an empty string puts every problem, one per line, into
        // the failure message.
        assertEquals("missing or wrong resources", "", String.join("\n", problems));
    }

    private void collect(Path file, String src) {
        // Besides direct getInstance(...) calls, any name this file declares as ReflectResource
        // with an initializer counts as a receiver; \b keeps that name from matching the tail of a
        // longer identifier.
        String receivers = "ReflectResource\\s*\\.\\s*getInstance\\s*\\(" + ARGS + "\\)";
        for (Matcher var = Pattern.compile("ReflectResource\\s+(\\w+)\\s*=").matcher(src); var.find(); ) {
            receivers += "|\\b" + var.group(1);
        }
        // Group 1 is an optional simple cast just before the call, group 2 is the method name and
        // group 3 its arguments, matched with ARGS so nested calls do not end the match early.
        Matcher call = Pattern.compile("(?:\\((\\w+)\\)\\s*)?(?:" + receivers + ")\\s*\\.\\s*(\\w+)\\s*\\((" + ARGS + ")\\)")
                .matcher(src);
        while (call.find()) {
            // matches() must cover all the arguments, so only calls whose last argument is a
            // string literal are kept.
            Matcher literal = LAST_LITERAL.matcher(call.group(3));
            if (literal.matches()) {
                add(call.group(2), literal.group(1));
                if (call.group(2).equals("getWidgetView")) {
                    // Entries are compared by toString, so a Class and an unresolved-type String
                    // can share one set; an uncast lookup records View.
                    ids.computeIfAbsent(literal.group(1), k -> new TreeSet<>(Comparator.comparing(Object::toString)))
                            .add(call.group(1) == null ? View.class : type(call.group(1), src, file));
                }
            }
        }
        for (Matcher other = OTHER.matcher(src); other.find(); ) {
            // Group 1 is setGifImage or the asset open call, groups 3 and 4 an inflatePage layout
            // and title, and group 5 a getLayoutName return value.
            if (other.group(1) != null) {
                add(other.group(1).startsWith("set") ? "setGifImage" : "open", other.group(2));
            } else if (other.group(3) != null) {
                add("getLayoutView", other.group(3));
                add("getString", other.group(4));
            } else {
                add("getLayoutView", other.group(5));
            }
        }
    }

    /** The class a simple cast type names, through the file's imports, its package, android.widget, android.view. */
    private static Object type(String simple, String src, Path file) {
        Matcher imported = Pattern.compile("import\\s+([\\w.$]+\\." + simple + ")\\s*;").matcher(src);
        Matcher pkg = Pattern.compile("package\\s+([\\w.]+)\\s*;").matcher(src);
        String[] candidates = imported.find() ? new String[]{imported.group(1)}
                : new String[]{(pkg.find() ? pkg.group(1) + "." : "") + simple, "android.widget." + simple, "android.view." + simple};
        for (String name : candidates) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // Returned rather than thrown, so the id check reports it together with the file name.
        return "unresolved " + simple + " in " + file.getFileName();
    }

    private void add(String kind, String name) {
        names.computeIfAbsent(kind, k -> new TreeSet<>()).add(name);
    }

    private interface Use {
        void accept(String name) throws Exception;
    }

    private void check(String kind, Use use) {
        for (String name : names.getOrDefault(kind, new TreeSet<>())) {
            try {
                use.accept(name);
            } catch (Exception e) {
                // Each exception becomes one problem line, and the loop goes on with the next
                // name.
                problems.add(kind + " " + name + ": " + e);
            }
        }
    }
}
