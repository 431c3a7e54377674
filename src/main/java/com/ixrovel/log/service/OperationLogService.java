package com.ixrovel.log.service;

import com.ixrovel.common.result.PageResult;
import com.ixrovel.log.dto.OperationLogQueryDTO;
import com.ixrovel.log.entity.OperationLogDO;
import com.ixrovel.log.vo.OperationLogVO;

import java.util.List;

/**
 * 操作日志服务接口
 * <p>
 * 定义操作日志的记录和查询能力
 */
public interface OperationLogService {

	/**
	 * 记录操作日志（异步写入）
	 *
	 * @param logDO 日志实体
	 */
	void saveLog(OperationLogDO logDO);

	/**
	 * 分页查询操作日志
	 *
	 * @param dto 查询条件（包含分页参数）
	 * @return 分页结果
	 */
	PageResult<OperationLogVO> page(OperationLogQueryDTO dto);

	/**
	 * 根据 ID 查询日志详情
	 *
	 * @param id 日志ID
	 * @return 日志详情 VO
	 */
	OperationLogVO getById(Long id);

	/**
	 * 查询导出数据列表
	 * <p>
	 * 复用查询条件，返回全部数据
	 *
	 * @param dto 查询条件
	 * @return 导出数据列表
	 */
	List<OperationLogVO> exportList(OperationLogQueryDTO dto);
}
