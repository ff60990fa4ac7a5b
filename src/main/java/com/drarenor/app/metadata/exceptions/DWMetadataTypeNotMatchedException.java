package com.drarenor.app.metadata.exceptions;

/**
 * 取得 Metadata 而传入错误的 Metadata Type 异常
 *
 *
 */
public class DWMetadataTypeNotMatchedException extends DWMetadataException {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed 12001, overriding the default code set through the base constructor.
     */
    @Override
    public String getErrorCode() {
        return "12001";
    }

    /**
     * 构造函数
     */
    public DWMetadataTypeNotMatchedException() {
    }

	/**
	 * 构造函数
	 *
	 * @param name Metadata名称
	 * @param type Metadata类型
	 */
    public DWMetadataTypeNotMatchedException(String name, String type) {
        // type is expected to be the class name, as DWMetadataContainer passes
        // metadataType.getName().
        super(createMessage(name, type));
    }

    /**
     * 产生异常讯息
     *
     * @param name Metadata名称
     * @param type Metadata类型
     * 
     * @return 异常讯息
     */
    private static String createMessage(String name, String type) {
        return String.format("Th Metadata(%s) is not this Type(%s)!", name, type);
    }

}
