package net.jaltador.small;

import java.io.File;

/**
 * 支持拓展解压bundle类
 */
public interface BundleExtractor {

    /**
     * 获取要解压到的目录
     */
    File getExtractPath(Bundle bundle);

    /**
     * 获取要解压文件的路径
     * @param fileName 解压后的文件
     */
    File getExtractFile(Bundle bundle, String fileName);
}
