// Stand-in for the Kingdee Cosmic class kd.bos.service.upgrade.DeployService: SQL deployment service.
package kd.bos.service.upgrade;

import java.util.List;
import java.util.Map;

public interface DeployService {

    Map<String, Object> deploySql(Map<String, Object> params, List<String> sqlList);
}
