/*
 * Generates plain Java model classes from Objective-C headers. Each .h file in the input directory
 * is scanned line by line, and every line starting with "@property" yields a private field plus a
 * getter and a setter. Property types are mapped through the Api converter's getDataType. All
 * fields of a header come first, then all accessors, and the result is written as a class in
 * package Model2 under pathOut. The class is named after the header with ".h" and any '+' removed.
 */
package net.dortatra.app.sdk.oc.Model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dortatra.app.sdk.utils.FileHelper;

/**
 * 将oc 类文件 转换为java文件
 */
public class OC2Java {
    public static String path = "D:\\code\\sunniwell\\IotSdk\\app\\sdk\\src\\main\\java\\net\\sunniwell\\app\\sdk\\oc\\Model";
    public static String pathOut = "D:\\code\\sunniwell\\IotSdk\\app\\sdk\\src\\main\\java\\net\\sunniwell\\app\\sdk\\oc\\Model2";

    public static void main(String[] args) {
        doTask();
    }

    private static void doTask() {
        File dir = new File(path);
        // The path must name an existing directory, because listFiles returns null otherwise and
        // the loop throws.
        File[] files = dir.listFiles();

        for (File file : files) {
            if (file.getName().endsWith(".h")) {
                doReadContent(file);
            }
        }
    }

    private static void doReadContent(File file) {
        System.out.println("read file:" + file.getAbsolutePath());
        try {
            String text = FileHelper.readFileByBytes(file.getAbsolutePath());

            // Removing '+' turns a category header such as "Device+Ext.h" into class DeviceExt. A
            // failure in one header is caught below, and the loop goes on with the next.
            String className = file.getName().replace(".h", "").replace("+", "");
            parseContent(pathOut + File.separator + className + ".java", className, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseContent(String file, String className, String content) {
        StringBuffer sbCode = new StringBuffer();
        StringBuffer sbCode2 = new StringBuffer();
        String fieldFormat = "    private String name;\n";
        String methodFormat = "\n" +
                "    public String getName() {\n" +
                "        return name;\n" +
                "    }\n" +
                "\n" +
                "    public void setName(String name) {\n" +
                "        this.name = name;\n" +
                "    }";
        String[] lines = content.split("\n");
        for (String line : lines) {
            // Only lines beginning exactly with "@property" count, so an indented property is
            // skipped.
            if(line.startsWith("@property")){
//                @property (nonatomic, Strong) NSString* openfileUrl;
                System.out.println("line:"+line);
                // The last ')' closes the attribute list and the last ';' ends the declaration.
                // With no ';' after it the text runs to the end of the line, and with no ')' at
                // all the line is skipped. For "@property (nonatomic, strong) NSString*
                // openfileUrl;", s is "NSString* openfileUrl".
                int start = line.lastIndexOf(")");
                int end = line.lastIndexOf(";");
                if(end < start){
                    end = line.length();
                }
                if(start != -1){
                    String s = line.substring(start+1,end).trim();
                    if(s !=null){
                        KV kv = new KV();
                        // "NSString* url" is split on '*' into type and name. Without a '*' the
                        // split falls back to one space. The name is the last piece and the type
                        // all before it, so "NSArray<NSString *> *list" keeps its generic type. A
                        // property with no name there (a block) is left out, not the file.
                        String[] split = s.split("[*]");
                        if(split.length == 1){
                            split = s.split(" ");
                        }
                        if(split.length >= 2){
                            kv.value = split[split.length - 1].trim();
                            // The type is everything before the name. In the example above, key is
                            // "NSString*", which maps to "String". For "NSInteger count" it is
                            // "NSInteger ", which becomes "Integer".
                            kv.key = s.substring(0, s.length() - split[split.length - 1].length());
                        }
                        if(kv.value == null){
                            continue;
                        }

                        kv.key = net.dortatra.app.sdk.oc.Api.OC2Java.getDataType(kv.key);
                        // The first letter is uppercased for the accessor names, so "openfileUrl"
                        // gives getOpenfileUrl and setOpenfileUrl.
                        String name = "" + kv.value.charAt(0);
                        name = name.toUpperCase();
                        name = name +  kv.value.substring(1);
                        // The order of the replacements matters. "String" is replaced first so the
                        // type goes in, then "Name" (capitalized for the accessor names), then
                        // the word "name", so a name ending in "name" is not rewritten again. If
                        // a mapped type contains "Name" or the word "name", it is also rewritten.
                        String code = fieldFormat
                                .replace("String",kv.key)
                                .replace("Name",name)
                                .replaceAll("\\bname\\b",kv.value);


                        String code2 = methodFormat
                                .replace("String",kv.key)
                                .replace("Name",name)
                                .replaceAll("\\bname\\b",kv.value);

                        // Fields and accessors go to separate buffers so that the class lists
                        // every field before any method. The example adds "    private String
                        // openfileUrl;" to sbCode.
                        sbCode.append(code);
                        sbCode2.append(code2);
                    }

                }
            }
        }

        // The two buffers are joined by two spaces and saved, so a header with no properties still
        // produces an empty class.
        saveContent(file, className, sbCode +"  "+sbCode2);
    }

    private static String stringSub(String content, String startTag, String endTag) {
        // Takes the text after the first startTag up to endTag, running to the end of the text
        // when endTag is missing or comes earlier.
        int startIndex = content.indexOf(startTag) + startTag.length();
        int endIndex = content.indexOf(endTag);
        endIndex = endIndex < startIndex ? content.length() : endIndex;

        return content.substring(startIndex, endIndex);
    }

    private static void saveContent(String file, String className, String methods) {
        System.out.println("保存到：" + file);
        String content = String.format("package net.dortatra.app.sdk.oc.Model2;\n" +
                "\n" +
                "public class %s {\n" +
                "%s\n" +
                "}", className, methods);

        try {
            FileHelper.reSetContent(file, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static List<MethodBean> parseMethods(String allMethods) {
        List<MethodBean> beanList = new ArrayList<MethodBean>();

        // Each ';'-separated chunk is parsed as one declaration, and a bean is kept only when
        // parseMethod finds exactly one '+'.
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
        String[] methodSplit = fullMethod.split("[+]");
        if (methodSplit.length != 2) {
            return null;
        }

        MethodBean bean = new MethodBean();

        String methodTemp = methodSplit[1];
        String[] methodDataSplit = methodTemp.split("\n");


        bean.sourceCode = fullMethod;
//         - (void)Login: (NSString *)nickname phone:(NSString *_Nullable)phone password:(NSString *)password data:(NSInteger )cmd callback:(void (^_Nullable)(NSString *data, NSError *_Nullable err))block
        for (int i = 0; i < methodDataSplit.length; i++) {
            String key_value = methodDataSplit[i];
            String[] keyAndValue = key_value.split(":");

            String key = keyAndValue[0];
            String value;

            if (i == 0) {
                int start = key.indexOf("(");
                int end = key.indexOf(")");

                // Unlike in the Api converter, the return type is kept as written, and "_Nullable"
                // is not removed from the line before splitting.
                bean.backType = key.substring(start + 1, end);
                bean.name = key.substring(end + 1);
            }

            if (keyAndValue.length > 1) {
                value = keyAndValue[1];
                int start = value.indexOf("(");
                int end = value.lastIndexOf(")");
                String type = value.substring(start + 1, end);
                String sValue = value.substring(end + 1);

                int index = sValue.indexOf(" ");
                if (index != -1) {
                    sValue = sValue.substring(index + 1);
                }

                // A callback parameter becomes plain INetCallBack with no type argument, whatever
                // the block's arguments are.
                if ("callback".equals(key.trim())
                        || "callback".equals(sValue.trim())) {
                    // 处理callback
                    type = "INetCallBack";
                    sValue = "callback";

                }

                putParams(bean, type, sValue);
            }
        }

        String doc = methodSplit[0].replace("///", "*").trim();
        bean.doc = String.format("/**\n%s\n*/", doc);

        return bean;
    }

    private static void putParams(MethodBean bean, String key, String value) {
        // Parameter types, unlike return types, are mapped through the Api converter's
        // getDataType, so "NSString *" becomes "String".
        key = net.dortatra.app.sdk.oc.Api.OC2Java.getDataType(key);

        KV kv = new KV();
        kv.key = key;
        kv.value = value;

        bean.paramList.add(kv);
    }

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
