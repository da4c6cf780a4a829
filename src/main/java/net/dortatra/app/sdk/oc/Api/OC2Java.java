/*
 * Generates Java interface sources from Objective-C headers. Every .h file in the input directory
 * is read, and the text between the first "NSObject" and "@end" is cut into declarations at each
 * ';'. Each class method ('+') becomes a Java method signature with its doc comment. Types pass
 * through getDataType, and a block parameter labelled or named "callback" becomes an INetCallBack
 * typed by the block's first argument. Each header yields ClassName.java holding the interface and
 * ClassNameImpl.java holding a class that implements it, both written under pathOut.
 */
package net.dortatra.app.sdk.oc.Api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dortatra.app.sdk.utils.FileHelper;

public class OC2Java {
    public static String path = "D:\\code\\sunniwell\\IotSdk\\app\\sdk\\src\\main\\java\\net\\sunniwell\\app\\sdk\\oc\\Api";
    public static String pathOut = "D:\\code\\sunniwell\\IotSdk\\app\\sdk\\src\\main\\java\\net\\sunniwell\\app\\sdk\\oc\\Api2";

    public static void main(String[] args) {
        doTask();
    }

    private static void doTask() {
        File dir = new File(path);
        // The path must name an existing directory, because listFiles returns null otherwise and
        // the loop throws. Files not ending in ".h" are only logged.
        File[] files = dir.listFiles();

        for (File file : files) {
            System.out.println("fileName:" + file.getName());
            if (file.getName().endsWith(".h")) {
                doReadContent(file);
            }
        }
    }

    private static void doReadContent(File file) {
        try {
            String text = FileHelper.readFileByBytes(file.getAbsolutePath());

            // The header name without ".h" becomes the Java type name, so "Account.h" gives
            // interface Account in Account.java. Any exception while reading or parsing is caught
            // below, which skips this header but lets the loop go on to the next.
            String className = file.getName().replace(".h", "");
            parseContent(pathOut + File.separator + className + ".java", className, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseContent(String file, String className, String content) {
        String methods = stringSub(content, "NSObject", "@end");

        List<MethodBean> beanList = parseMethods(methods);

        StringBuffer buf = new StringBuffer();
        // Each signature is written as "<return> <name>(<type> <name>,...);" after the bean's
        // javadoc. For example, a Login method with a phone and a callback parameter yields "void
        // Login(String phone,INetCallBack<String> callback);".
        for (MethodBean bean : beanList) {
            buf.append("\n");
            buf.append(bean.doc);
            StringBuffer paramsBuf = new StringBuffer();
            for (KV kv : bean.paramList) {
                if (paramsBuf.length() != 0) {
                    paramsBuf.append(",");
                }
                paramsBuf.append(kv.key + " " + kv.value);
            }
            buf.append(String.format("%s %s(%s);", bean.backType, bean.name, paramsBuf));
            buf.append("\n");
        }

        saveContent(file, className, buf.toString());
        saveContentImpl(file, className, buf.toString());
    }

    private static String stringSub(String content, String startTag, String endTag) {
        // If startTag is absent, indexOf gives -1, so the start falls at startTag.length() - 1 (7
        // for "NSObject"). A missing endTag, or one found before the start, makes the cut run to
        // the end of the text.
        int startIndex = content.indexOf(startTag) + startTag.length();
        int endIndex = content.indexOf(endTag);
        endIndex = endIndex < startIndex ? content.length() : endIndex;

        return content.substring(startIndex, endIndex);
    }

    private static void saveContent(String file, String className, String methods) {
        System.out.println("保存到：" + file);
        String content = String.format("package net.dortatra.app.sdk.oc.Api2;\n" +
                "\n" +
                "import net.dortatra.app.sdk.net.okhttp.INetCallBack;\n" +
                "import net.dortatra.app.sdk.oc.Model2.*;\n" +
                "import java.util.Map;\n" +
                "\n" +
                "public interface %s {\n       %s\n}", className, methods);

        try {
            FileHelper.reSetContent(file, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void saveContentImpl(String file, String className, String methods) {
        // The Impl file sits next to the interface, so ".../Account.java" becomes
        // ".../AccountImpl.java".
        file = file.replace(".java", "Impl.java");
        String implClassName = className + "Impl";
        System.out.println("保存到：" + file);


        String content = String.format("package net.dortatra.app.sdk.oc.Api2;\n" +
                "\n" +
                "import net.dortatra.app.sdk.net.okhttp.INetCallBack;\n" +
                "import net.dortatra.app.sdk.oc.Model2.*;\n" +
                "import java.util.Map;\n" +
                "\n" +
                "public class %s  implements %s{\n       %s\n}", implClassName, className, "");

        try {
            FileHelper.reSetContent(file, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static List<MethodBean> parseMethods(String allMethods) {
        List<MethodBean> beanList = new ArrayList<MethodBean>();

        // Splitting on ';' leaves the doc comments that precede a declaration in the same chunk as
        // it, which is how parseMethod recovers them. The text after the last ';' also forms a
        // chunk and is dropped unless it holds a '+'.
        String[] fullMethod = allMethods.split(";");
        for (String method : fullMethod) {
            MethodBean bean = parseMethod(method);
            if (bean != null) {
                beanList.add(bean);
            }
        }

        return beanList;
    }

    private static MethodBean parseMethod(String fullMethod) {
        // Only chunks with exactly one '+' pass. Instance methods ('-') and chunks with no '+' or
        // several return null and are skipped. The text before the '+' is the doc, and the text
        // after it is the declaration.
        String[] methodSplit = fullMethod.split("[+]");
        if (methodSplit.length != 2) {
            return null;
        }

        MethodBean bean = new MethodBean();

        String methodTemp = methodSplit[1];
        // Each line is read as one 'label:(type)name' part, so the header is expected to put each
        // parameter on its own line.
        String[] methodDataSplit = methodTemp.split("\n");


        bean.sourceCode = fullMethod;
//         - (void)Login: (NSString *)nickname phone:(NSString *_Nullable)phone password:(NSString *)password data:(NSInteger )cmd callback:(void (^_Nullable)(NSString *data, NSError *_Nullable err))block
        for (int i = 0; i < methodDataSplit.length; i++) {
            String key_value = methodDataSplit[i];
            key_value = key_value.replace("_Nullable", "");
            String[] keyAndValue = key_value.split(":");

            String key = keyAndValue[0];
            String value;

            // The first line carries the return type and method name, so "(void)Login" gives
            // backType "void" and name "Login".
            if (i == 0) {
                int start = key.indexOf("(");
                int end = key.indexOf(")");

                bean.backType = getDataType(key.substring(start + 1, end));
                bean.name = key.substring(end + 1);
            }

            if (keyAndValue.length > 1) {
                value = keyAndValue[1];
                int start = value.indexOf("(");
                // lastIndexOf keeps the nested parentheses of a block type inside type. The name
                // follows the last ')', and the text up to a first space is dropped, so "(NSString
                // *) phone" gives type "NSString *" and name "phone".
                int end = value.lastIndexOf(")");
                String type = value.substring(start + 1, end);
                String sValue = value.substring(end + 1);

                int index = sValue.indexOf(" ");
                if (index != -1) {
                    sValue = sValue.substring(index + 1);
                }

                // For "callback:(void (^)(NSString *data, NSError *err))block", the text after the
                // last '(' up to the next ')' is "NSString *data, NSError *err". Its first
                // argument, "NSString *data", splits into "NSString" and "data", and the parameter
                // becomes "INetCallBack<String> callback". Only the first block argument sets the
                // type.
                if ("callback".equals(key.trim())
                        || "callback".equals(sValue.trim())) {
                    // 处理callback

                    String strParams = value.substring(value.lastIndexOf("(") + 1);
                    strParams = strParams.substring(0, strParams.indexOf(")"));
                    String[] paramsArr = strParams.split(",");

                    String dataType = paramsArr[0];
                    // Splitting on "*>" first handles generic pointers: "NSArray<NSString *>
                    // *list" gives "NSArray<NSString", then "List<NSString>" below, then
                    // "List<String>" through getDataType. Without a '*' the split uses a space, as
                    // in "BOOL ok". Any other piece count, such as a "void" block, leaves
                    // callBackDataType null and the type plain INetCallBack.
                    paramsArr = dataType.split("[*]>");
                    if (paramsArr.length == 1) {
                        paramsArr = dataType.split("[*]");
                    }
                    if (paramsArr.length == 1) {
                        paramsArr = dataType.split(" ");
                    }

                    String callBackDataType = null;
                    if (paramsArr.length == 2) {
                        dataType = paramsArr[0].trim();

                        // 处理泛型 比如 NSArray<Object
                        int leftAngleIndex = dataType.indexOf("<");
                        if (leftAngleIndex != -1) {
                            String dataType1 = getDataType(dataType.substring(0, leftAngleIndex));
                            dataType = String.format("%s<%s>", dataType1, dataType.substring(leftAngleIndex + 1));
                        }

                        callBackDataType = dataType;
                    }

                    String sumDataType = "INetCallBack";
                    if (callBackDataType != null) {
                        sumDataType += String.format("<%s>", getDataType(callBackDataType));
                    }

                    type = sumDataType;
                    sValue = "callback";
                }

                putParams(bean, type, sValue);
            }
        }

        // The "///" line comments before the '+' become javadoc lines prefixed by '*'.
        String doc = methodSplit[0].replace("///", "*").trim();
        bean.doc = String.format("/**\n%s\n*/", doc);

        return bean;
    }

    private static void putParams(MethodBean bean, String key, String value) {
        key = getDataType(key);

        KV kv = new KV();
        kv.key = key;
        kv.value = value;

        bean.paramList.add(kv);
    }

    public static String getDataType(String key) {
        // Mapping is plain substring replacement in this order, after every '*' is dropped and the
        // text trimmed. "NSString *" becomes "String", "int64_t" becomes "long" and "NSDictionary"
        // becomes "Map<String,String>". Names that merely contain a mapped word are rewritten too,
        // while unmapped types such as "void" or "INetCallBack<String>" pass through unchanged.
        // The Model converter calls this method as well, so a change here alters both outputs.
        key = key.replace("*", "");
        key = key.trim();

        key = key.replace("NSString", "String");
        key = key.replace("NSInteger", "Integer");
        key = key.replace("int64_t", "long");
        key = key.replace("BOOL", "Boolean");
        key = key.replace("NSArray", "List");
        key = key.replace("NSObject", "Object");
        key = key.replace("NSDictionary", "Map<String,String>");

        return key;
    }

    /**
     * Holds one parsed declaration. paramList keeps parameters in header order, each KV holding a
     * Java type (key) and a parameter name (value).
     */
    private static class MethodBean {
        public String backType;
        public List<KV> paramList = new ArrayList<KV>();
        public String doc;
        public String sourceCode;
        public String name;
    }

    private static class KV {
        String key;
        String value;
    }

}
