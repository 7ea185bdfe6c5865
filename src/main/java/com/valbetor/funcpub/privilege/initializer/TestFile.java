/*
 * Reads the first line of one fixed JSP file and prints the privcontrole comment if it is present,
 * as a manual check of the first-line match. It logs a missing or unreadable file.
 */
package com.valbetor.funcpub.privilege.initializer;

import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestFile {
    private static Log log = new Log(TestFile.class);

    public static void main(String[] args) {
        try (BufferedReader br = new BufferedReader(new FileReader(new File(
				"F:\\work_folder\\new_work\\bug\\v1.5_space\\imps\\web\\workflow\\flowform\\workflow\\flow_form\\leave_form.jsp")))) {
            String pagePrivDesc = br.readLine(); // 第一行内容
            // This pattern needs the square brackets right after "<%--", which is stricter than
            // the regPageTitle used by the initializer.
            Matcher matcher = Pattern.compile("<%--\\[privcontrole:(.+)\\]--%>").matcher(pagePrivDesc);
            if (matcher.find()) {
                String descContent = matcher.group();
                System.out.println("查看匹配结果--" + descContent);
            }
        } catch (FileNotFoundException e) {
            log.logError(e.getMessage());
        } catch (IOException e) {
            log.logError(e.getMessage());
        }
    }
}
