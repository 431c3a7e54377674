/*
 * Integration tests that drive the operation-log HTTP endpoints through MockMvc against a
 * PostgreSQL database named test. Before each test, three rows are written straight through the
 * mapper. The rows differ in operator, module, type, duration and time, and every expectation
 * below is traced from them. The tests cover filtering, paging, detail lookup, Excel export, the
 * async save on the log pool, the OpenAPI listing, date bounds and sorting.
 */
package com.ixrovel.log;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.poi.excel.ExcelUtil;

import com.ixrovel.log.entity.OperationLogDO;
import com.ixrovel.log.mapper.OperationLogMapper;
import com.ixrovel.log.service.OperationLogService;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 操作日志各项功能测试（本地 PostgreSQL 的 test 库）
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/test")
@AutoConfigureMockMvc
class OperationLogJobsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private OperationLogMapper mapper;

    @Autowired
    private OperationLogService service;

    /**
     * This is the pool instance the application registers, so the test can read its task counters.
     */
    @Autowired
    private ThreadPoolTaskExecutor operationLogExecutor;

    /**
     * The seeded middle row, kept so that tests can use its generated id.
     */
    private OperationLogDO mid;

    @BeforeEach
    void seed() {
        // delete with no condition removes every row, so the totals below count only the three
        // seeded rows.
        mapper.delete(null);
        insert("alice", "用户管理", "CREATE", "新增用户", "127.0.0.1", 30L, "2026-12-14T23:00");
        mid = insert("bob", "用户管理", "UPDATE", "修改用户", "127.0.0.2", 10L, "2026-12-15T10:00");
        insert("alice", "角色管理", "DELETE", "删除角色", "127.0.0.3", null, "2026-12-16T00:30");
    }

    /**
     * Inserts one row and returns it with the id that the insert fills in. duration may be null,
     * and time is an ISO local date-time.
     */
    private OperationLogDO insert(String user, String module, String type, String desc, String ip, Long duration,
            String time) {
        OperationLogDO logDO = new OperationLogDO();
        logDO.setOperatorName(user);
        logDO.setModule(module);
        logDO.setType(type);
        logDO.setDescription(desc);
        logDO.setIp(ip);
        logDO.setDuration(duration);
        logDO.setOperationTime(LocalDateTime.parse(time));
        mapper.insert(logDO);
        return logDO;
    }

    @Test
    void pageFiltersPagesAndCounts() throws Exception {
        // With three rows at two per page in newest-first order, page 2 holds only the oldest row.
        mvc.perform(get("/monitor/log/page").param("size", "2").param("page", "2"))
                .andExpect(jsonPath("$.total").value(3))
                .andExpect(jsonPath("$.current").value(2))
                .andExpect(jsonPath("$.records[*].description", contains("新增用户")));
        // "lic" matches alice and "管理" matches both modules, so the keyword, matched here against
        // the IP, leaves only the role-deletion row.
        mvc.perform(get("/monitor/log/page").param("operator", "lic").param("module", "管理")
                .param("keyword", "127.0.0.3"))
                .andExpect(jsonPath("$.records[*].description", contains("删除角色")));
        // operationType is matched exactly, so only bob's UPDATE row comes back.
        mvc.perform(get("/monitor/log/page").param("operationType", "UPDATE"))
                .andExpect(jsonPath("$.records[*].operator", contains("bob")));
    }

    @Test
    void detailGivesResultOrNotFound() throws Exception {
        // createdAt is the entity's operationTime, serialized in ISO form with seconds.
        mvc.perform(get("/monitor/log/" + mid.getId()))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.operationType").value("UPDATE"))
                .andExpect(jsonPath("$.data.createdAt").value("2026-12-15T10:00:00"));
        // An id 100 past the middle row is assumed absent. The miss shows up as code 500 and a
        // message in the body.
        mvc.perform(get("/monitor/log/" + (mid.getId() + 100)))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("日志记录不存在"));
    }

    @Test
    void exportWritesHeaderAndMatchingRows() throws Exception {
        // Only alice's two rows match. The disposition header carries the URL-encoded download
        // name.
        byte[] xlsx = mvc.perform(get("/monitor/log/export").param("operator", "alice"))
                .andExpect(header().string("Content-Disposition",
                        containsString("attachment; filename=\"%E6%93%8D%E4%BD%9C%E6%97%A5%E5%BF%97.xlsx")))
                .andReturn().getResponse().getContentAsByteArray();
        List<List<Object>> sheet = ExcelUtil.getReader(new ByteArrayInputStream(xlsx)).read();
        assertEquals(List.of("操作用户", "操作模块", "操作类型", "操作描述", "执行耗时(ms)", "IP 地址", "操作时间"),
                sheet.get(0));
        // The sheet holds one header row plus alice's two rows.
        assertEquals(3, sheet.size());
        // Newest first; the missing duration is written as 0.
        assertEquals(List.of("alice", "角色管理", "DELETE", "删除角色", 0L, "127.0.0.3"), sheet.get(1).subList(0, 6));
        // The second data row is alice's older entry, with its 30 ms duration.
        assertEquals(30L, sheet.get(2).get(4));
    }

    @Test
    void saveLogInsertsOnTheLogExecutor() throws Exception {
        // The completed-task count is read before the call. The later check therefore proves that
        // saveLog ran as exactly one task on this pool.
        ThreadPoolExecutor pool = operationLogExecutor.getThreadPoolExecutor();
        long done = pool.getCompletedTaskCount();
        OperationLogDO logDO = new OperationLogDO();
        logDO.setOperatorName("carol");
        logDO.setOperationTime(LocalDateTime.now());
        service.saveLog(logDO);
        // Polls every 50 ms for up to about 5 seconds until the async insert completes.
        for (int i = 0; i < 100 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(50);
        }
        assertEquals(done + 1, pool.getCompletedTaskCount());
        mvc.perform(get("/monitor/log/page").param("operator", "carol"))
                .andExpect(jsonPath("$.total").value(1));
        // The id is read only after the task has finished, because the insert fills it in on the
        // worker thread.
        mvc.perform(get("/monitor/log/" + logDO.getId())).andExpect(jsonPath("$.data.operator").value("carol"));
    }

    @Test
    void apiDocsListTheThreeOperations() throws Exception {
        // The OpenAPI document must list the log tag first and a GET operation for each of the
        // three paths.
        mvc.perform(get("/v3/api-docs"))
                .andExpect(jsonPath("$.tags[0].name").value("操作日志"))
                .andExpect(jsonPath("$.paths['/monitor/log/page'].get").exists())
                .andExpect(jsonPath("$.paths['/monitor/log/{id}'].get").exists())
                .andExpect(jsonPath("$.paths['/monitor/log/export'].get").exists());
    }

    @Test
    void dateFormsAndBounds() throws Exception {
        // A date-only range covers the whole day, in the page and in the export alike.
        mvc.perform(get("/monitor/log/page").param("beginTime", "2026-12-15").param("endTime", "2026-12-15"))
                .andExpect(jsonPath("$.records[*].description", contains("修改用户")));
        byte[] xlsx = mvc.perform(get("/monitor/log/export").param("beginTime", "2026-12-15")
                .param("endTime", "2026-12-15")).andReturn().getResponse().getContentAsByteArray();
        List<List<Object>> sheet = ExcelUtil.getReader(new ByteArrayInputStream(xlsx)).read();
        // The export holds the header row plus the single row inside that day.
        assertEquals(2, sheet.size());
        assertEquals("修改用户", sheet.get(1).get(3));
        // An endTime with a time is an inclusive bound at that instant.
        mvc.perform(get("/monitor/log/page").param("endTime", "2026-12-15 09:00:00"))
                .andExpect(jsonPath("$.records[*].description", contains("新增用户")));
        // A bound equal to the middle row's own time keeps that row, so the total is 2 rather than
        // 1.
        mvc.perform(get("/monitor/log/page").param("endTime", "2026-12-15 10:00:00"))
                .andExpect(jsonPath("$.total").value(2));
        // An ISO-form begin bound at the middle row's time keeps that row and the later one,
        // newest first.
        mvc.perform(get("/monitor/log/page").param("beginTime", "2026-12-15T10:00:00"))
                .andExpect(jsonPath("$.records[*].description", contains("删除角色", "修改用户")));
    }

    @Test
    void sortFollowsValidFieldElseNewestFirst() throws Exception {
        // Ascending by duration gives 10, then 30, then the null. PostgreSQL places nulls last in
        // ascending order by default.
        mvc.perform(get("/monitor/log/page").param("orderBy", "duration").param("asc", "true"))
                .andExpect(jsonPath("$.records[*].duration", contains(10, 30, null)));
        // Without orderBy, results come back newest operation time first.
        mvc.perform(get("/monitor/log/page"))
                .andExpect(jsonPath("$.records[*].description", contains("删除角色", "修改用户", "新增用户")));
        // A name that is not an entity field is ignored along with asc, so the order falls back to
        // newest first.
        mvc.perform(get("/monitor/log/page").param("orderBy", "id;drop table x").param("asc", "true"))
                .andExpect(jsonPath("$.records[*].description", contains("删除角色", "修改用户", "新增用户")));
    }
}
