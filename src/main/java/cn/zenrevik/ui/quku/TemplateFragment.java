/*
 * Template area page: a pattern grid whose responses are parsed with the template parser
 * configuration.
 */
package cn.zenrevik.ui.quku;

import cn.zenrevik.mod.quku.OnlineParser;

public class TemplateFragment extends BaseMultiModeFragment {

	@Override
	public QukuGridType getType() {
		return QukuGridType.PATTERN_GRID;
	}
	
	@Override
	protected OnlineParser.Config getParserConfig() {
		return OnlineParser.Config.createTemplate();
	}
}
