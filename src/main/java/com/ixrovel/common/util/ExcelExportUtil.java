/*
 * Streams an already-filled Hutool ExcelWriter into an HTTP response as a file download.
 */
package com.ixrovel.common.util;

import cn.hutool.poi.excel.ExcelWriter;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Excel 导出工具
 */
public final class ExcelExportUtil {

    private ExcelExportUtil() {
    }

    /**
     * 将 Excel 写入 HTTP 响应并关闭 writer
     *
     * @param response HTTP 响应
     * @param fileName 下载文件名（UTF-8 URL 编码）
     * @param writer   已写入数据的 ExcelWriter
     * @throws IOException IO 异常
     */
    public static void writeResponse(HttpServletResponse response, String fileName, ExcelWriter writer)
            throws IOException {
        // Try-with-resources closes the writer after the flush, and also when setting a header or
        // flushing throws.
        try (writer) {
            response.setContentType(writer.getContentType());
            response.setHeader("Content-Disposition", writer.getDisposition(fileName, StandardCharsets.UTF_8));
            // The true flag also closes the response output stream once the workbook is written.
            writer.flush(response.getOutputStream(), true);
        }
    }
}
