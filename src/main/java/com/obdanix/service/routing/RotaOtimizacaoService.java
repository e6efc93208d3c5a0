package com.obdanix.service.routing;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.HttpUtil;
import com.obdanix.service.routing.dto.OtimizacaoRequestDTO;
import com.obdanix.service.routing.dto.OtimizacaoResponseDTO;
import com.obdanix.service.routing.dto.PedidoEntregaDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Orquestra o fluxo de montagem de rotas otimizadas de entrega. Coleta os
 * pedidos elegíveis, envia-os para o servidor de roteirização via API REST, trata
 * a resposta e expõe a quantidade de entregadores habilitados para dimensionar a
 * execução.
 */
public class RotaOtimizacaoService {

    private static final String PATH_OTIMIZAR = "/services/rotas/otimizar";

    private final Gson gson = new Gson();
    private final HttpUtil httpUtil = new HttpUtil();

    /**
     * Executa a otimização de rotas para os pedidos informados e para o número
     * de veículos selecionado. Em caso de sucesso, a resposta do servidor é
     * devolvida; caso contrário, uma exceção é lançada.
     *
     * @param pedidos pedidos elegíveis à entrega
     * @param numeroVeiculos quantidade de veículos a utilizar
     *
     * @return resposta da otimização com a lista de rotas
     * 
     * @throws RotaException em caso de falha de comunicação, resposta inválida ou erro de negócio
     */
    public OtimizacaoResponseDTO otimizar(List<Pedido> pedidos, int numeroVeiculos) throws RotaException {
        if (numeroVeiculos <= 0) {
            throw new RotaException("Número de veículos deve ser maior que zero.");
        }

        List<PedidoEntregaDTO> entregas = montarPedidosEntrega(pedidos);
        if (entregas.isEmpty()) {
            throw new RotaException("Nenhum pedido de entrega com endereço válido para roteirizar.");
        }

        String enderecoRestaurante = montarEnderecoRestaurante();
        if (enderecoRestaurante == null || enderecoRestaurante.trim().isEmpty()) {
            throw new RotaException("Endereço do restaurante não configurado na empresa.");
        }

        OtimizacaoRequestDTO request = new OtimizacaoRequestDTO(numeroVeiculos, enderecoRestaurante, entregas);
        String url = baseUrlSG() + PATH_OTIMIZAR;
        String json = gson.toJson(request);

        String resposta = httpUtil.sendPost(url, json);
        if (resposta == null || resposta.trim().isEmpty()) {
            throw new RotaException("Falha ao comunicar com o servidor de rotas (sem resposta). "
                    + "Verifique se o Metre-SG está acessível.");
        }

        OtimizacaoResponseDTO response;
        try {
            response = gson.fromJson(resposta, OtimizacaoResponseDTO.class);
        } catch (Exception e) {
            throw new RotaException("Resposta inválida do servidor de rotas.", e);
        }

        if (response == null) {
            throw new RotaException("Resposta vazia do servidor de rotas.");
        }
        if (!Boolean.TRUE.equals(response.getSucesso())) {
            String msg = response.getMensagem() != null ? response.getMensagem() : "erro desconhecido";
            throw new RotaException("Otimização não realizada: " + msg);
        }
        return response;
    }

    /**
     * Obtém a quantidade de entregadores ativos cadastrados na empresa.
     *
     * @return quantidade de entregadores disponíveis (mínimo 1)
     */
    public int contarEntregadoresDisponiveis() {
        try {
            String sql = "SELECT * FROM colaborador c WHERE c.inativo = 0 AND c.entregador = 1";
            List<Colaborador> entregadores = SessaoController.defaultDao.colaboradorService.customSelect(sql);
            int total = entregadores == null ? 0 : entregadores.size();
            return Math.max(total, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Monta a lista de pedidos elegíveis à entrega, com seus respectivos endereços
     * formatados, descartando os de retirada e os sem endereço válido.
     *
     * @param pedidos pedidos de origem
     *
     * @return lista de entregas com endereços definidos
     */
    public List<PedidoEntregaDTO> montarPedidosEntrega(List<Pedido> pedidos) {
        List<PedidoEntregaDTO> lista = new ArrayList<>();
        if (pedidos == null) {
            return lista;
        }
        for (Pedido p : pedidos) {
            if (p == null || Boolean.TRUE.equals(p.getRetirada())) {
                continue;
            }
            String endereco = montarEnderecoEntrega(p);
            if (endereco == null || endereco.trim().isEmpty()) {
                continue;
            }
            lista.add(new PedidoEntregaDTO(p.getId_pedido(), endereco));
        }
        return lista;
    }

    /**
     * Monta o endereço completo de entrega de um pedido a partir de seus campos
     * isolados, compondo logradouro, número, bairro, cidade e estado.
     *
     * @param p pedido que contém os dados do endereço
     *
     * @return endereço formatado, ou nulo se não houver logradouro informado
     */
    public String montarEnderecoEntrega(Pedido p) {
        if (p == null || p.getLogradouro_entrega() == null || p.getLogradouro_entrega().trim().isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(p.getLogradouro_entrega().trim());
        if (preenchido(p.getNumero_entrega())) {
            sb.append(", ").append(p.getNumero_entrega().trim());
        }
        if (preenchido(p.getBairro_entrega())) {
            sb.append(" - ").append(p.getBairro_entrega().trim());
        }
        if (preenchido(p.getCidade_entrega())) {
            sb.append(", ").append(p.getCidade_entrega().trim());
        }
        if (preenchido(p.getUf_entrega())) {
            sb.append(" - ").append(p.getUf_entrega().trim());
        }
        
        return sb.toString();
    }

    /**
     * Monta o endereço do restaurante a partir dos dados da empresa logada,
     * delegando a composição ao próprio objeto de empresa com os nomes de
     * bairro, cidade e estado.
     *
     * @return endereço do restaurante, ou nulo em caso de erro
     */
    public String montarEnderecoRestaurante(){
        try {
            String nomeCidade = SessaoController.empresaLogada.getCidadeEmpresaLogada() != null
                    ? SessaoController.empresaLogada.getCidadeEmpresaLogada().getNome() : "";
            String nomeEstado = SessaoController.empresaLogada.getEstadoEmpresaLogada() != null
                    ? SessaoController.empresaLogada.getEstadoEmpresaLogada().getUf() : "";
            String bairro = "";
            if (SessaoController.empresaLogada.getId_bairro() != null) {
                bairro = SessaoController.defaultDao.bairroService
                        .CustomQueryString("select nome from bairro where id_bairro = " + SessaoController.empresaLogada.getId_bairro());
            }
            return SessaoController.empresaLogada.getEndereco(bairro, nomeCidade, nomeEstado);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String baseUrlSG() {
        String url = SessaoController.parametrosLocais.getUrl_sg();
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        url = url.trim();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private boolean preenchido(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
