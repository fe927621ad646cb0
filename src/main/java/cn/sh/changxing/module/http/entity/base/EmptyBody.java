package cn.sh.changxing.module.http.entity.base;

/**
 * 请求/返回Body的基类，本身不带任何字段
 */
public class EmptyBody {
}
