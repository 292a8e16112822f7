package com.velrerel.suns.doctor.handbook.formula;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 医疗工具 (handbook 各计算器页面) 的公式. 参数是页面校验过的数字文本, 返回要显示的结果.
 */
public class CalculatorFormulas {

	private CalculatorFormulas() {
	}

	private static double d(String text) {
		return Double.parseDouble(text.trim());
	}

	/** 两位小数 */
	private static String f(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Du Bois 体表面积 (m²) = 0.007184 × 体重(kg)^0.425 × 身高(cm)^0.725 */
	private static double duBois(double height, double weight) {
		return 0.007184 * Math.pow(weight, 0.425) * Math.pow(height, 0.725);
	}

	/** 血肌酐换成 mg/dl: unit 0 已是 mg/dl, unit 1 为 μmol/L (1 mg/dl = 88.4 μmol/L) */
	private static double mgPerDl(double serumCr, int unit) {
		return unit == 1 ? serumCr / 88.4 : serumCr;
	}

	/**
	 * 血气分析 (分步法). PaCO2、PaO2 为 mmHg, HCO3-、Na、K、Cl、乳酸为 mmol/L, 白蛋白为 g/L.
	 * 1. pH 7.35~7.45; 由 PaCO2 (35~45) 与 HCO3- (22~26) 的方向定原发紊乱.
	 * 2. 代偿预计值: 代酸 Winter 公式 PaCO2 = 1.5×HCO3 + 8 ± 2; 代碱 PaCO2 = 0.7×HCO3 + 21 ± 2;
	 *    呼酸 HCO3 = 24 + 0.1×ΔPaCO2 (急性) ~ 24 + 0.35×ΔPaCO2 (慢性);
	 *    呼碱 HCO3 = 24 − 0.2×ΔPaCO2 (急性) ~ 24 − 0.5×ΔPaCO2 (慢性).
	 * 3. 阴离子间隙 AG = Na − (Cl + HCO3) (正常 12 ± 4), 白蛋白校正 AG = AG + 0.25 × (40 − 白蛋白);
	 *    AG 升高时潜在 HCO3 = HCO3 + (校正AG − 12): > 26 合并代碱, < 22 合并高氯性代酸.
	 * 4. PaO2 < 80 低氧血症, < 60 呼吸衰竭; 乳酸 > 2 升高, > 4 乳酸酸中毒; 血钾 3.5~5.5.
	 */
	public static String calculateBloodGas(String ph, String pCO2, String pO2, String na, String hCO3, String k,
			String cl, String lactate, String albumin) {
		double p = d(ph), co2 = d(pCO2), o2 = d(pO2), hco3 = d(hCO3), lac = d(lactate), kk = d(k);
		StringBuilder r = new StringBuilder("pH ").append(ph).append("：")
				.append(p < 7.35 ? "酸血症" : p > 7.45 ? "碱血症" : "在正常范围").append('\n');
		boolean metAcid = hco3 < 22, metAlk = hco3 > 26, respAcid = co2 > 45, respAlk = co2 < 35;
		if (p < 7.35 && metAcid && !respAcid || p > 7.45 && metAlk && !respAlk) {
			double expected = metAcid ? 1.5 * hco3 + 8 : 0.7 * hco3 + 21;
			r.append(metAcid ? "代谢性酸中毒" : "代谢性碱中毒").append("，预计PaCO2 ").append(f(expected - 2)).append('~')
					.append(f(expected + 2)).append(" mmHg，")
					.append(co2 > expected + 2 ? "合并呼吸性酸中毒" : co2 < expected - 2 ? "合并呼吸性碱中毒" : "呼吸代偿适当");
		} else if (p < 7.35 && respAcid && !metAcid || p > 7.45 && respAlk && !metAlk) {
			double acute = respAcid ? 24 + 0.1 * (co2 - 40) : 24 - 0.2 * (40 - co2);
			double chronic = respAcid ? 24 + 0.35 * (co2 - 40) : 24 - 0.5 * (40 - co2);
			double low = Math.min(acute, chronic), high = Math.max(acute, chronic);
			r.append(respAcid ? "呼吸性酸中毒" : "呼吸性碱中毒").append("，预计HCO3- ").append(f(low)).append('~')
					.append(f(high)).append(" mmol/L（急性~慢性），")
					.append(hco3 < low ? "合并代谢性酸中毒" : hco3 > high ? "合并代谢性碱中毒" : "代谢代偿适当");
		} else if (p < 7.35) {
			r.append(metAcid && respAcid ? "代谢性酸中毒合并呼吸性酸中毒" : "酸血症，PaCO2与HCO3-不能解释");
		} else if (p > 7.45) {
			r.append(metAlk && respAlk ? "代谢性碱中毒合并呼吸性碱中毒" : "碱血症，PaCO2与HCO3-不能解释");
		} else if (respAcid && metAlk) {
			r.append("呼吸性酸中毒合并代谢性碱中毒（或完全代偿）");
		} else if (respAlk && metAcid) {
			r.append("呼吸性碱中毒合并代谢性酸中毒（或完全代偿）");
		} else {
			r.append("PaCO2与HCO3-无原发紊乱");
		}
		double ag = d(na) - d(cl) - hco3;
		double agc = ag + 0.25 * (40 - d(albumin));
		r.append("\nAG：").append(f(ag)).append(" mmol/L，白蛋白校正AG：").append(f(agc)).append(" mmol/L");
		if (agc > 16) {
			double potential = hco3 + agc - 12;
			r.append("\n高AG代谢性酸中毒，潜在HCO3-：").append(f(potential)).append(" mmol/L")
					.append(potential > 26 ? "，合并代谢性碱中毒" : potential < 22 ? "，合并高氯性代谢性酸中毒" : "");
		}
		r.append("\nPaO2：").append(o2 < 60 ? "低于60 mmHg，呼吸衰竭" : o2 < 80 ? "低氧血症" : "正常");
		r.append("\n乳酸：").append(lac > 4 ? "乳酸酸中毒" : lac > 2 ? "升高" : "正常");
		r.append("\n血钾：").append(kk < 3.5 ? "低钾血症" : kk > 5.5 ? "高钾血症" : "正常");
		return r.toString();
	}

	/**
	 * 体表面积 (m²), 身高 cm, 体重 kg. mode 1: Stevenson 公式 0.0061×身高 + 0.0128×体重 − 0.1529;
	 * mode 2: Mosteller 公式 √(身高×体重/3600); mode 3: Du Bois 公式.
	 */
	public static String calculateBodyArea(String height, String weight, int mode) {
		double h = d(height), w = d(weight);
		double bsa = mode == 1 ? 0.0061 * h + 0.0128 * w - 0.1529 : mode == 2 ? Math.sqrt(h * w / 3600) : duBois(h, w);
		return "体表面积：" + f(bsa) + " m²";
	}

	/**
	 * 配制含钠液: 在 volume ml 液体中加入 x ml 10%氯化钠 (含钠 1711 mmol/L) 使钠浓度为 targetNa mmol/L,
	 * 由 1711·x = targetNa·(volume + x) 得 x = targetNa × volume / (1711 − targetNa).
	 */
	public static String calculateWaterPanelOne(String volume, String targetNa) {
		double na = d(targetNa);
		double x = na * d(volume) / (1711 - na);
		return "需加入10%氯化钠：" + f(x) + " ml（氯化钠 " + f(x * 0.1) + " g）";
	}

	/** 高钠血症缺水量 (L) = 体重 × 0.6 × (实际血钠 / 目标血钠 − 1) */
	public static String calculateWaterPanelTwo(String factNa, String targetNa, String weight) {
		double deficit = d(weight) * 0.6 * (d(factNa) / d(targetNa) - 1);
		return "缺水量：" + f(deficit * 1000) + " ml";
	}

	/**
	 * 累积损失 + 生理需要量 (24 h). 生理需要量按 Holliday-Segar 法: 体重前 10 kg 每 kg 100 ml, 次 10 kg 每 kg 50 ml,
	 * 其余每 kg 20 ml; 需要钠 3 mmol/100 ml. 总液量 = 需要量 + 缺水量, 总钠 = 需要钠 + 缺钠量.
	 */
	public static String calculateWaterPanelThree(String sodiumDeficit, String waterDeficit, String weight) {
		double w = d(weight);
		double maintenance = 100 * Math.min(w, 10) + 50 * Math.max(0, Math.min(w, 20) - 10) + 20 * Math.max(0, w - 20);
		double water = maintenance + d(waterDeficit);
		double sodium = maintenance * 0.03 + d(sodiumDeficit);
		return "生理需要量：" + f(maintenance) + " ml/24h\n总液量：" + f(water) + " ml/24h（" + f(water / 24) + " ml/h）\n总钠："
				+ f(sodium) + " mmol，液体含钠 " + f(sodium * 1000 / water) + " mmol/L";
	}

	/**
	 * 低钠血症补钠. 总体液量 TBW = 体重 × 0.6 (mode 1 男) 或 × 0.5 (mode 2 女).
	 * formula 0: 缺钠量 (mmol) = (目标血钠 − 实际血钠) × TBW, 折合氯化钠 g = mmol / 17, 3%氯化钠 ml = mmol / 0.513.
	 * formula 1: Adrogue-Madias 公式: 每输入 1 L 3%氯化钠 (513 mmol/L) 血钠升高 (513 − 实际血钠) / (TBW + 1),
	 * 所需量 (L) = (目标血钠 − 实际血钠) / 该值.
	 */
	public static String calculateSodium(String targetNa, String na, String weight, int formula, int mode) {
		double target = d(targetNa), actual = d(na);
		double tbw = d(weight) * (mode == 1 ? 0.6 : 0.5);
		if (formula == 1) {
			double rise = (513 - actual) / (tbw + 1);
			return "每升3%氯化钠升高血钠：" + f(rise) + " mmol/L\n需3%氯化钠：" + f((target - actual) / rise * 1000) + " ml";
		}
		double deficit = (target - actual) * tbw;
		return "缺钠量：" + f(deficit) + " mmol\n折合氯化钠：" + f(deficit / 17) + " g\n需3%氯化钠：" + f(deficit / 0.513) + " ml";
	}

	/** Child-Pugh 分级: 5 项各 1~3 分, 总分 5~6 为 A 级, 7~9 为 B 级, 10~15 为 C 级. [0] 总分, [1] 分级 */
	public static String[] childPughGrade(int sum) {
		String grade = sum <= 6 ? "A级（肝功能良好）" : sum <= 9 ? "B级（肝功能中等）" : "C级（肝功能差）";
		return new String[] { sum + "分", grade };
	}

	/** 每 kg 标准体重每日热量 (kcal); 行: 卧床、轻、中、重体力劳动; 列: 消瘦、正常、肥胖 (常用成人热量供给表, 取每档上限) */
	private static final int[][] KCAL_PER_KG = { { 25, 20, 15 }, { 35, 30, 25 }, { 40, 35, 30 }, { 50, 40, 35 } };

	/**
	 * 糖尿病饮食: 标准体重 (kg) = 身高 (cm) − 105; 实际体重高于标准体重 20% 为肥胖, 低于 20% 为消瘦;
	 * 每日总热量 = 标准体重 × 每 kg 热量 (按劳动强度 activity 0~3 与体型); 碳水化合物 60%、蛋白质 15%、
	 * 脂肪 25% (1 g 碳水化合物或蛋白质 4 kcal, 1 g 脂肪 9 kcal); 90 kcal 为 1 个食品交换份.
	 */
	public static String diabetesDiet(String height, String weight, int activity) {
		double standard = d(height) - 105, actual = d(weight);
		int shape = actual > standard * 1.2 ? 2 : actual < standard * 0.8 ? 0 : 1;
		double kcal = standard * KCAL_PER_KG[activity][shape];
		return "标准体重：" + f(standard) + " kg（" + new String[] { "消瘦", "正常", "肥胖" }[shape] + "）\n每日总热量："
				+ f(kcal) + " kcal（" + f(kcal / 90) + " 个交换份）\n碳水化合物：" + f(kcal * 0.6 / 4) + " g\n蛋白质："
				+ f(kcal * 0.15 / 4) + " g\n脂肪：" + f(kcal * 0.25 / 9) + " g";
	}

	/** 输液器滴系数 (滴/ml), 方案 0~3 */
	private static final int[] DROPS_PER_ML = { 10, 15, 20, 60 };

	/**
	 * 输液速度: 药液量 (ml) = 给药量 (mg) / 药物浓度 (mg/ml), 输液总量 = 溶液量 + 药液量;
	 * 滴速 (滴/分) = 输液总量 × 滴系数 / 滴注时间 (分); 泵速 (ml/h) = 输液总量 × 60 / 滴注时间;
	 * 给药速度 (mg/min) = 给药量 / 滴注时间.
	 */
	public static String drugSpeed(String dose, String concentration, String volume, String time, int scheme) {
		double minutes = d(time);
		double total = d(volume) + d(dose) / d(concentration);
		return "输液总量：" + f(total) + " ml\n滴速：" + f(total * DROPS_PER_ML[scheme] / minutes) + " 滴/分\n泵速："
				+ f(total * 60 / minutes) + " ml/h\n给药速度：" + f(d(dose) / minutes) + " mg/min";
	}

	/**
	 * 公式一 (24 小时尿): 实测肌酐清除率 (ml/min) = 24 小时尿肌酐总量 / (血肌酐 × 1440), 再按 Du Bois 体表面积校正到 1.73 m²;
	 * 另给 Cockcroft-Gault 估算值 = (140 − 年龄) × 体重 / (72 × 血肌酐 mg/dl), 女性 × 0.85.
	 * unit 0: 血肌酐 mg/dl, 尿肌酐 mg; unit 1: 血肌酐 μmol/L, 尿肌酐 μmol. gender 0 男, 1 女.
	 */
	public static String creatinineClearanceForTypeOne(String age, String weight, String height, String serumCr,
			String urineCr, int unit, int gender) {
		double scr = d(serumCr), w = d(weight);
		// 血肌酐换成每 ml 的量: mg/dl ÷ 100, μmol/L ÷ 1000
		double measured = d(urineCr) / (scr / (unit == 1 ? 1000 : 100) * 1440);
		double cg = (140 - d(age)) * w / (72 * mgPerDl(scr, unit)) * (gender == 1 ? 0.85 : 1);
		return "实测：" + f(measured) + " ml/min\n体表面积校正：" + f(measured * 1.73 / duBois(d(height), w))
				+ " ml/min/1.73m²\nCockcroft-Gault估算：" + f(cg) + " ml/min";
	}

	/**
	 * 公式二: Jelliffe 公式 肌酐清除率 (ml/min/1.73m²) = [98 − 0.8 × (年龄 − 20)] / 血肌酐 (mg/dl), 女性 × 0.9;
	 * 另给每分钟尿量 = 24 小时尿量 (ml) / 1440.
	 */
	public static String creatinineClearanceForTypeTwo(String serumCr, String urineVolume, String age, int unit,
			int gender) {
		double ccr = (98 - 0.8 * (d(age) - 20)) / mgPerDl(d(serumCr), unit) * (gender == 1 ? 0.9 : 1);
		return "Jelliffe估算：" + f(ccr) + " ml/min/1.73m²\n每分钟尿量：" + f(d(urineVolume) / 1440) + " ml/min";
	}

	/** 公式三: MDRD 公式 (IDMS) eGFR (ml/min/1.73m²) = 175 × 血肌酐 (mg/dl)^−1.154 × 年龄^−0.203, 女性 × 0.742 */
	public static String creatinineClearanceForTypeThree(String serumCr, String age, int unit, int gender) {
		double gfr = 175 * Math.pow(mgPerDl(d(serumCr), unit), -1.154) * Math.pow(d(age), -0.203)
				* (gender == 1 ? 0.742 : 1);
		return "MDRD估算：" + f(gfr) + " ml/min/1.73m²";
	}

	/**
	 * 胰岛素用量 (U) = [血糖 (mg/dl) − 100] × 10 × 体重 (kg) × 0.6 ÷ 1000 ÷ 2: 体液中多出的葡萄糖 (g),
	 * 每 2 g 葡萄糖给 1 U 胰岛素. 血糖以 mmol/L 输入, 1 mmol/L = 18 mg/dl.
	 */
	public static String insulinQuantity(String glucose, String weight) {
		double units = (d(glucose) * 18 - 100) * 10 * d(weight) * 0.6 / 1000 / 2;
		return "胰岛素用量：" + f(units) + " U";
	}

	/**
	 * 描述统计, 依次为: 个数、总和、平均值、中位数、最小值、最大值、标准差 (样本, 除以 n − 1)、标准误 (标准差 / √n).
	 * 只有一个数时标准差与标准误为 "-".
	 */
	public static List<String> calculate(List<String> values) {
		int n = values.size();
		double[] x = new double[n];
		double sum = 0;
		for (int i = 0; i < n; i++) {
			x[i] = d(values.get(i));
			sum += x[i];
		}
		Arrays.sort(x);
		double mean = sum / n, squares = 0;
		for (double v : x) {
			squares += (v - mean) * (v - mean);
		}
		double sd = Math.sqrt(squares / (n - 1));
		return Arrays.asList(String.valueOf(n), f(sum), f(mean), f(n % 2 == 1 ? x[n / 2] : (x[n / 2 - 1] + x[n / 2]) / 2),
				f(x[0]), f(x[n - 1]), n > 1 ? f(sd) : "-", n > 1 ? f(sd / Math.sqrt(n)) : "-");
	}
}
