package com.ixrenix.apaas.widget.view.layout

//分割线绘制有关,int面板刷新不重建的子控件
interface NotRebuildViewProtocol
