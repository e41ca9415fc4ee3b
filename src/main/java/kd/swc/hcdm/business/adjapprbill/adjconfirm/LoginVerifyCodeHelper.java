/*
 * Verification codes of the confirmation page sign-in: a four-character image code drawn as a PNG
 * data URL, and a six-digit SMS code with its message text. The latest code of each kind is kept
 * per current user until the next one replaces it, and getCacheRandCode(true) / (false) reads the
 * image / SMS code back for the check.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;

/**
 * 调薪确认登录验证码
 */
public final class LoginVerifyCodeHelper {

    private static final String IMAGE_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * key：用户id + 验证码类型，value：最近生成的验证码
     */
    private static final Map<String, VerifyCodeDto> CACHE = new ConcurrentHashMap<>(16);

    private LoginVerifyCodeHelper() {
    }

    /**
     * 生成图形验证码
     *
     * @return 验证码，message 为图片的 data URL
     */
    public static VerifyCodeDto getVerifyCodeImageUrl() {
        StringBuilder code = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            code.append(IMAGE_CODE_CHARS.charAt(RANDOM.nextInt(IMAGE_CODE_CHARS.length())));
        }
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
            graphics.drawString(String.valueOf(code.charAt(i)), 8 + i * 18, 22);
        }
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String url = "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        VerifyCodeDto dto = new VerifyCodeDto(DB.genLongId("hcdm_adjcfmverify"), code.toString(), url);
        CACHE.put(cacheKey(true), dto);
        return dto;
    }

    /**
     * 生成短信验证码
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @param phone              手机号
     * @return 验证码，message 为短信内容
     */
    public static VerifyCodeDto getVerifyCodeSms(Long adjConfirmPersonId, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String message = ResManager.loadKDString("您的调薪确认验证码为：{0}，请勿泄露。", "LoginVerifyCodeHelper_0",
                "swc-hcdm-business", code);
        VerifyCodeDto dto = new VerifyCodeDto(DB.genLongId("hcdm_adjcfmverify"), code, message);
        CACHE.put(cacheKey(false), dto);
        return dto;
    }

    /**
     * 获取最近生成的验证码
     *
     * @param isImageCode true 图形验证码，false 短信验证码
     * @return 验证码，未生成时为 null
     */
    public static VerifyCodeDto getCacheRandCode(boolean isImageCode) {
        return CACHE.get(cacheKey(isImageCode));
    }

    private static String cacheKey(boolean isImageCode) {
        return RequestContext.get().getCurrUserId() + (isImageCode ? "_image" : "_sms");
    }
}
