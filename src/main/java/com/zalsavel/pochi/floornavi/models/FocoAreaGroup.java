/*
 * A subclass of AreaGroup that adds no columns or behaviour; only the deprecated constructor is
 * declared.
 */
package com.zalsavel.pochi.floornavi.models;

/**
 * Foco 拡張 AreaGroup クラス.
 */
public class FocoAreaGroup extends AreaGroup {
	
	private static final long serialVersionUID = -2100129113088022170L;
	
	//============================================================================================
	// コンストラクタ
	//============================================================================================
	@Deprecated
	public FocoAreaGroup(String attachPath) {
		super(attachPath);
	}

}
