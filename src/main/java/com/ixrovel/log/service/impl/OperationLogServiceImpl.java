package com.ixrovel.log.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.ixrovel.common.result.PageResult;
import com.ixrovel.common.util.OrderByValidator;
import com.ixrovel.log.dto.OperationLogQueryDTO;
import com.ixrovel.log.entity.OperationLogDO;
import com.ixrovel.log.mapper.OperationLogMapper;
import com.ixrovel.log.service.OperationLogService;
import com.ixrovel.log.vo.OperationLogVO;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 操作日志服务实现
 * <p>
 * 使用 MyBatis-Plus LambdaQueryWrapper 进行动态条件查询
 * 日志写入使用 @Async 异步，不阻塞业务线程
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class OperationLogServiceImpl implements OperationLogService {

	private final OperationLogMapper operationLogMapper;

	/**
	 * 异步记录操作日志
	 * <p>
	 * 使用独立的 operationLogExecutor 线程池执行，
	 * 写入异常在方法内捕获并记录，不影响业务流程
	 *
	 * @param logDO 日志实体
	 */
	@Override
	@Async("operationLogExecutor")
	public void saveLog(OperationLogDO logDO) {
		try {
			// Runs on the operationLogExecutor pool, so the caller never sees insert failures;
			// they show up only as this warning. The async hand-off happens only when called
			// through the Spring bean, not from inside this class.
			operationLogMapper.insert(logDO);
		} catch (Exception e) {
			// 日志写入失败不应影响主流程，仅记录警告
			log.warn("异步写入操作日志失败: module={}, operation={}", logDO.getModule(), logDO.getOperation(), e);
		}
	}

	/**
	 * 分页查询操作日志
	 * <p>
	 * 构建 LambdaQueryWrapper 动态条件：
	 * - operator: like(operatorName, xx)
	 * - module: like(module, xx)
	 * - operationType: eq(type, xx)
	 * - beginTime/endTime: ge/le(operationTime, ...)
	 * - keyword: or(like(description, xx), like(ip, xx))
	 *
	 * @param dto 查询条件
	 * @return 分页结果
	 */
	@Override
	public PageResult<OperationLogVO> page(OperationLogQueryDTO dto) {
		LambdaQueryWrapper<OperationLogDO> wrapper = buildQueryWrapper(dto);
		// 排序：根据 orderBy 和 asc 动态排序
		applySorting(wrapper, dto);
		// 执行分页查询
		Page<OperationLogDO> mpPage = new Page<>(dto.getPage(), dto.getSize());
		Page<OperationLogDO> result = operationLogMapper.selectPage(mpPage, wrapper);
		// DO → VO 转换
		List<OperationLogVO> voList = result.getRecords().stream().map(OperationLogVO::fromDO)
				.collect(Collectors.toList());
		return PageResult.of(voList, result.getTotal(), result.getCurrent(), result.getSize());
	}

	/**
	 * 根据 ID 查询日志详情
	 *
	 * @param id 日志ID
	 * @return 日志详情 VO
	 */
	@Override
	public OperationLogVO getById(Long id) {
		OperationLogDO entity = operationLogMapper.selectById(id);
		// selectById yields null for an unknown id; the controller treats a null VO as not found.
		return OperationLogVO.fromDO(entity);
	}

	/**
	 * 查询导出数据列表
	 * <p>
	 * 复用 page 的查询条件构建，执行无分页查询
	 *
	 * @param dto 查询条件
	 * @return 导出数据列表
	 */
	@Override
	public List<OperationLogVO> exportList(OperationLogQueryDTO dto) {
		LambdaQueryWrapper<OperationLogDO> wrapper = buildQueryWrapper(dto);
		applySorting(wrapper, dto);
		// No page limit: every matching row is loaded into memory at once.
		List<OperationLogDO> list = operationLogMapper.selectList(wrapper);
		return list.stream().map(OperationLogVO::fromDO).collect(Collectors.toList());
	}

	/**
	 * 应用排序逻辑
	 * <p>
	 * 安全守卫：校验排序字段必须存在于 OperationLogDO，防止 SQL 注入
	 * 合法字段则使用 last() 追加 ORDER BY
	 * 无排序参数或字段非法时 fallback 到默认排序 orderByDesc(operationTime)
	 */
	private void applySorting(LambdaQueryWrapper<OperationLogDO> wrapper, OperationLogQueryDTO dto) {
		String orderBy = dto.getOrderBy();
		// last() appends raw SQL text, so orderBy is concatenated only after the validator
		// confirms it is a field of OperationLogDO.
		if (orderBy != null && !orderBy.isBlank() && OrderByValidator.isValidField(orderBy, OperationLogDO.class)) {
			wrapper.last("ORDER BY " + OrderByValidator.toSnakeCase(orderBy) + " " + (dto.isAsc() ? "ASC" : "DESC"));
		} else {
			// Absent, blank or unrecognised sort fields all fall back to newest first.
			wrapper.orderByDesc(OperationLogDO::getOperationTime);
		}
	}

	/**
	 * 构建查询条件
	 */
	private LambdaQueryWrapper<OperationLogDO> buildQueryWrapper(OperationLogQueryDTO dto) {
		LambdaQueryWrapper<OperationLogDO> wrapper = new LambdaQueryWrapper<>();
		if (StrUtil.isNotBlank(dto.getOperator())) {
			wrapper.like(OperationLogDO::getOperatorName, dto.getOperator());
		}
		if (StrUtil.isNotBlank(dto.getModule())) {
			wrapper.like(OperationLogDO::getModule, dto.getModule());
		}
		if (StrUtil.isNotBlank(dto.getOperationType())) {
			wrapper.eq(OperationLogDO::getType, dto.getOperationType());
		}
		if (StrUtil.isNotBlank(dto.getBeginTime())) {
			wrapper.ge(OperationLogDO::getOperationTime, parseDateTime(dto.getBeginTime()));
		}
		if (StrUtil.isNotBlank(dto.getEndTime())) {
			// A date-only endTime (yyyy-MM-dd) covers that whole day: before the next midnight.
			LocalDateTime endTime = parseDateTime(dto.getEndTime());
			if (dto.getEndTime().length() == 10) {
				wrapper.lt(OperationLogDO::getOperationTime, endTime.plusDays(1));
			} else {
				wrapper.le(OperationLogDO::getOperationTime, endTime);
			}
		}
		// 关键词模糊搜索：匹配操作描述或IP地址
		if (StrUtil.isNotBlank(dto.getKeyword())) {
			// and() wraps the OR in parentheses so it stays ANDed with the other filters.
			wrapper.and(w -> w.like(OperationLogDO::getDescription, dto.getKeyword()).or()
					.like(OperationLogDO::getIp, dto.getKeyword()));
		}
		return wrapper;
	}

	/**
	 * 解析日期时间字符串
	 */
	private LocalDateTime parseDateTime(String dateTimeStr) {
		if (dateTimeStr == null) {
			return null;
		}
		// An ISO value with a 'T' separator is also 19 characters; it fails this pattern and is
		// picked up by the ISO parse below.
		if (dateTimeStr.length() == 19) {
			try {
				return LocalDateTime.parse(dateTimeStr,
						DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			} catch (Exception ignored) {
			}
		}
		if (dateTimeStr.length() == 10) {
			try {
				return LocalDateTime.parse(dateTimeStr + " 00:00:00",
						DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			} catch (Exception ignored) {
			}
		}
		// Anything the two patterns reject goes to the ISO-8601 parse; if that also fails, the
		// request is refused rather than filtered against a null bound.
		try {
			return LocalDateTime.parse(dateTimeStr);
		} catch (Exception e) {
			throw new IllegalArgumentException("日期时间解析失败: " + dateTimeStr, e);
		}
	}
}
