package com.peldario.base.core.base.network.requestForm;

/**
 * 获取首页分类，只带基本字段
 */
public class GetHomeCategoryListForm extends RequestFormBase {
}
