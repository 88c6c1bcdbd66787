package app.filter;

import org.jetbrains.annotations.NotNull;

import source.Source;
import target.Target;

/**
 * 数据转换器
 */
public interface Converter {

    /**
     * 执行转换
     *
     * @param source 源数据
     * @return 目标数据
     */
    Target convert(@NotNull final Source source);


}
