package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：DataVM
 ***描述：数据基类
 */
interface DataVM {
}
