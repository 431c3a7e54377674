/*
 * Serves the operation log endpoints under /monitor/log: a paged list, a single record and an
 * Excel download. Each endpoint passes the query object or id straight to OperationLogService. For
 * export, the service returns every matching record with the same filters and sorting as the paged
 * list, but with no page limit. Each record is then flattened into an ordered map keyed by the
 * column titles, and the workbook is handed to ExcelExportUtil for the response.
 */
package com.ixrovel.log.controller;

import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.common.result.Result;
import com.ixrovel.common.util.ExcelExportUtil;
import com.ixrovel.log.dto.OperationLogQueryDTO;
import com.ixrovel.log.service.OperationLogService;
import com.ixrovel.log.vo.OperationLogVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 操作日志控制器
 * <p>
 * 提供操作日志查询和导出接口
 */
@Tag(name = "操作日志", description = "操作日志查询/导出")
@RestController
@RequestMapping("/monitor/log")
@RequiredArgsConstructor
public class OperationLogController {

    private static final Logger log = LoggerFactory.getLogger(OperationLogController.class);

    /**
     * Final, so Lombok's RequiredArgsConstructor makes it a constructor argument for injection.
     */
    private final OperationLogService operationLogService;

    /**
     * 分页查询操作日志
     *
     * @param dto 查询条件
     * @return 分页结果
     */
    @Operation(summary = "分页查询操作日志")
    @GetMapping("/page")
    public PageResult<OperationLogVO> page(OperationLogQueryDTO dto) {
        // The service sorts by a validated orderBy field or by operationTime descending, then
        // pages using the dto's page and size.
        return operationLogService.page(dto);
    }

    /**
     * 查询操作日志详情
     *
     * @param id 日志ID
     * @return 日志详情
     */
    @Operation(summary = "查询操作日志详情")
    @GetMapping("/{id}")
    public Result<OperationLogVO> getById(@PathVariable Long id) {
        OperationLogVO vo = operationLogService.getById(id);
        // A null view object means no record matched the id, so the caller gets a failure Result
        // with a message instead of an empty success.
        if (vo == null) {
            return Result.fail("日志记录不存在");
        }
        return Result.success(vo);
    }

    /**
     * 导出操作日志
     *
     * @param dto      查询条件
     * @param response HTTP 响应
     * @throws IOException IO 异常
     */
    @Operation(summary = "导出操作日志")
    @GetMapping("/export")
    public void export(OperationLogQueryDTO dto, HttpServletResponse response) throws IOException {
        // 查询导出数据
        List<OperationLogVO> list = operationLogService.exportList(dto);
        // 构建导出数据
        List<Map<String, Object>> rows = new ArrayList<>();
        for (OperationLogVO item : list) {
            // LinkedHashMap keeps insertion order, so the columns appear in the order the keys are
            // put here.
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("操作用户", item.getOperator() != null ? item.getOperator() : "");
            row.put("操作模块", item.getModule() != null ? item.getModule() : "");
            row.put("操作类型", item.getOperationType() != null ? item.getOperationType() : "");
            row.put("操作描述", item.getDescription() != null ? item.getDescription() : "");
            // A missing duration becomes 0L rather than an empty string, which keeps that column
            // numeric.
            row.put("执行耗时(ms)", item.getDuration() != null ? item.getDuration() : 0L);
            row.put("IP 地址", item.getIp() != null ? item.getIp() : "");
            row.put("操作时间", item.getCreatedAt() != null ? item.getCreatedAt() : "");
            rows.add(row);
        }

        // 生成 Excel
        ExcelWriter writer = ExcelUtil.getWriter(true);
        // Each key is aliased to itself because setOnlyAlias(true) drops any map key without an
        // alias, so a new column needs both a put above and an alias here.
        writer.addHeaderAlias("操作用户", "操作用户");
        writer.addHeaderAlias("操作模块", "操作模块");
        writer.addHeaderAlias("操作类型", "操作类型");
        writer.addHeaderAlias("操作描述", "操作描述");
        writer.addHeaderAlias("执行耗时(ms)", "执行耗时(ms)");
        writer.addHeaderAlias("IP 地址", "IP 地址");
        writer.addHeaderAlias("操作时间", "操作时间");
        writer.setOnlyAlias(true);
        // The true flag writes a header row before the data rows.
        writer.write(rows, true);
        ExcelExportUtil.writeResponse(response, "操作日志.xlsx", writer);
    }
}
